/*
 * Measures MaxHeightScrollView with an exact width of 500 px and an exact height of 2000 px
 * offered. It checks that the height follows the child when the child is small and stops at 400
 * when the child is larger.
 */
package com.my.translate.languagetranslator

import android.view.View
import android.view.View.MeasureSpec
import com.my.translate.languagetranslator.ScrollView.MaxHeightScrollView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The scroll view measures at most 400 px high. */
@RunWith(RobolectricTestRunner::class)
class MaxHeightScrollViewTest {

    private fun measuredHeight(childHeight: Int): Int {
        val context = RuntimeEnvironment.getApplication()
        // An empty attribute set leaves only the view's built-in cap in effect.
        val scrollView = MaxHeightScrollView(context, Robolectric.buildAttributeSet().build())
        // A scroll view measures its child's height unbounded, so the child's content sets it.
        scrollView.addView(View(context).apply { minimumHeight = childHeight })
        // Even with an EXACTLY 2000 px height spec, the result follows the child: 150 gives 150,
        // while 1200 is capped to 400.
        scrollView.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
        return scrollView.measuredHeight
    }

    @Test
    fun heightIsCappedAt400Px() {
        assertEquals(150, measuredHeight(150))
        assertEquals(400, measuredHeight(1200))
    }
}
