package com.my.translate.languagetranslator

import android.os.Bundle
import com.my.translate.languagetranslator.helper.PermissionHelper
import com.my.translate.languagetranslator.view.PermissionView

/**
 * The permission guide: the accessibility and overlay permissions with their states, refreshed
 * each time the screen comes back.
 */
class PermissionGuideActivity : BaseAppCompatActivity() {
    private lateinit var mPermissionView: PermissionView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission_guide)
        mPermissionView = findViewById(R.id.permission_view)
    }

    override fun onResume() {
        super.onResume()
        mPermissionView.updatePermissionStateIcon(PermissionHelper.ALL_PERMISSION)
    }
}
