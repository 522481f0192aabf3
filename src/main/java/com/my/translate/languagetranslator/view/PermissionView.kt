/*
 * Holds two permission rows, one for the access permission and one for drawing overlays, and sends
 * taps on them to PermissionHelper. The rows are found by id and labelled in onFinishInflate, so
 * this view must be inflated from XML with both rows as children. After a permission request
 * returns, the owner calls updatePermissionStateIcon with the request code to refresh the matching
 * icon.
 */
package com.my.translate.languagetranslator.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.my.translate.languagetranslator.R
import com.my.translate.languagetranslator.helper.PermissionHelper

class PermissionView : LinearLayout, View.OnClickListener {
    /**
     * Every constructor sets this, so it is ready before onFinishInflate or any click.
     */
    private lateinit var mContext: Context
    private lateinit var mAccessPermissionItem: PermissionItemView
    private lateinit var mFloatPermissionItem: PermissionItemView

    constructor(context: Context): super(context){
        mContext = context
    }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs){
        mContext = context
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr){
        mContext = context
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mAccessPermissionItem = findViewById(R.id.access_permissionitem)
        mAccessPermissionItem.setOnClickListener(this)
        mFloatPermissionItem = findViewById(R.id.float_permissionitem)
        mFloatPermissionItem.setOnClickListener(this)
        // The child rows have already run their own onFinishInflate by now, so their text views
        // exist when init labels them.
        init()
    }

    private fun init(){
        mAccessPermissionItem.setText(R.string.access_permission_title, R.string.access_permission_subtitle)
        mFloatPermissionItem.setText(R.string.float_permission_title, R.string.float_permission_subtitle)
    }



    override fun onClick(v: View) {
        when(v.id){
            R.id.access_permissionitem ->{
                PermissionHelper.requestAccessPermission(mContext)
            }
            R.id.float_permissionitem ->{
                PermissionHelper.requestOverlayPermission(mContext)
            }
        }
    }


    /**
     * A code matching neither permission nor ALL_PERMISSION changes nothing; ALL_PERMISSION
     * refreshes both icons.
     */
    fun updatePermissionStateIcon(requestCode: Int){
        if(requestCode == PermissionHelper.REQUEST_CODE_ACCESS_PERMISSION){
            mAccessPermissionItem.updateStateIcon(getStateIcon(PermissionHelper.isAccessEnable()))
        }else if(requestCode == PermissionHelper.REQUEST_CODE_OVERLAY_PERMISSION){
            mFloatPermissionItem.updateStateIcon(getStateIcon(PermissionHelper.canDrawOverlays(mContext)))
        }else if (requestCode == PermissionHelper.ALL_PERMISSION){
            mAccessPermissionItem.updateStateIcon(getStateIcon(PermissionHelper.isAccessEnable()))
            mFloatPermissionItem.updateStateIcon(getStateIcon(PermissionHelper.canDrawOverlays(mContext)))
        }
    }

    private fun getStateIcon(isEnable: Boolean): Int{
        return if(isEnable) R.drawable.state_enable else R.drawable.state_disable
    }
}
