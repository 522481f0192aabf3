/*
 * Limits how tall this scroll container is measured, by rewriting the height constraint before the
 * standard ScrollView measurement runs, so the content scrolls inside the capped area.
 */
package com.my.translate.languagetranslator.ScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {
    private final int defaultHeight = 200;
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor preview skips init().
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    private void init(Context context, AttributeSet attrs) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps the height at 400px, or at the parent's height when that is smaller
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // In UNSPECIFIED mode the size carries no limit (often 0), so it must not be used as a
        // cap.
        boolean bounded = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
        // AT_MOST lets the view shrink to its content. For example, EXACTLY 300 becomes AT_MOST
        // 300, AT_MOST 1000 becomes AT_MOST 400, and UNSPECIFIED becomes AT_MOST 400.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(bounded ? Math.min(400, parentHeight) : 400, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
