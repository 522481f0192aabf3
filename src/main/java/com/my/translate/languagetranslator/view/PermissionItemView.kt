/*
 * Shows one permission row with a title, subtitle and state icon. The row layout is inflated into
 * this view during construction, but the child views are only looked up in onFinishInflate, so
 * setText and updateStateIcon work only on an instance inflated from XML; otherwise the lateinit
 * fields are unset and access throws.
 */
package com.my.translate.languagetranslator.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.my.translate.languagetranslator.R

class PermissionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var mPermissionTitleTv : TextView
    private lateinit var mPermissionSubTitleTv : TextView
    private lateinit var mStateIv : ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.permission_item_view, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mPermissionTitleTv = findViewById(R.id.permission_title_tv)
        mPermissionSubTitleTv = findViewById(R.id.permission_subtitle_tv)
        mStateIv = findViewById(R.id.permission_state_iv)
    }

    /**
     * Takes string resource ids, not text.
     */
    fun setText(titleId: Int, subtitleId: Int){
        mPermissionTitleTv.setText(titleId)
        mPermissionSubTitleTv.setText(subtitleId)
    }

    fun updateStateIcon(resId: Int){
        mStateIv.setImageResource(resId)
    }

}
