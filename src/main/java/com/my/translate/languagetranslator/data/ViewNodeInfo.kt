/*
 * Describes one on-screen view seen through accessibility: its window, package, class name, text,
 * bounds and translation, plus the source node. Equality and hashing use only the class name, text
 * and bounds. So two records of the same view compare equal even when their window, package or
 * translation differs.
 */
package com.my.translate.languagetranslator.data

import android.graphics.Rect
import android.view.accessibility.AccessibilityNodeInfo

class ViewNodeInfo(viewClassName: String) {
    //应用窗口ID
    var windowId = -1
    var text: String? = null
    var mPackageName: String? = null
    val viewClassName: String

    //翻译内容
    var translationContent: String? = null
    var rect: Rect? = null

    //辅助功能节点
    var nodeInfo: AccessibilityNodeInfo? = null
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("windowId = $windowId ")
        if (mPackageName != null) {
            builder.append("mPackageName = $mPackageName  ")
        }
        if (viewClassName != null) {
            builder.append("viewClassName = $viewClassName  ")
        }
        if (text != null) {
            builder.append("text = $text   ")
        }
        if (translationContent != null) {
            builder.append("trans = $translationContent ")
        }

        // An unset rect prints as "null". The hash shown comes from the content-based hashCode
        // below, so equal infos print the same value.
        builder.append("$rect" + " hashcode = " + hashCode())
        return builder.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is ViewNodeInfo) {
            return false
        }

        if (viewClassName != other.viewClassName) {
            return false
        }

        if (text != other.text) {
            return false
        }

        // Rect equality compares all four edges, and two null rects also count as equal.
        return rect == other.rect
    }

    // Built from the same fields as equals, so equal infos fall together in a HashSet.
    override fun hashCode(): Int = java.util.Objects.hash(viewClassName, text, rect)

    init {
        this.viewClassName = viewClassName
    }
}
