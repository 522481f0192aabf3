/*
 * Collects the visible text of the active window through the accessibility service, turning each
 * qualifying node into a ViewNodeInfo holding its text, screen bounds, package, window id and the
 * node itself. getInfoSet reads the active window root, skips packages that
 * AppUtils.notNeedTranslate flags, temporarily widens the service flags so unimportant views are
 * reported, walks the tree recursively and then restores the flags. The walk type selects
 * whole-screen collection or only the nodes near a touch point (x, y). The class is a lazily
 * created singleton reached through its companion.
 */
package com.my.translate.languagetranslator.data

import android.accessibilityservice.AccessibilityServiceInfo
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import android.view.accessibility.AccessibilityNodeInfo

import com.my.translate.languagetranslator.AppUtils
import com.my.translate.languagetranslator.service.TextRecognizeService

class ViewNodeInfoSet private constructor() {

    /**
     * Returns null when the service has no instance, there is no active window root, or the
     * package is excluded; otherwise it returns a LinkedHashSet in walk order, which may be empty.
     * Below JELLY_BEAN it throws NotImplementedError.
     */
    fun getInfoSet(type: Int, x: Int, y: Int): HashSet<ViewNodeInfo>? {
        val service = TextRecognizeService.instance ?: return null
        var nodeInfoSet: HashSet<ViewNodeInfo>? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            val rootInActiveWindow = service.rootInActiveWindow
            if (rootInActiveWindow != null) {
                val rootNode = AccessibilityNodeInfo.obtain(rootInActiveWindow)
                val currentPackageName = rootNode.packageName?.toString()
                // A root with no package name is still walked rather than excluded.
                if (currentPackageName == null || !AppUtils.notNeedTranslate(currentPackageName)) {
                    nodeInfoSet = LinkedHashSet()
                    // The returned value is the original flags, or -1 when the service had no
                    // serviceInfo; only a real value is written back afterwards, so the widened
                    // flag lasts just for this walk.
                    val flag = updateServiceInfo(service)
                    walkViewTree(nodeInfoSet, rootNode, type, x, y)
                    if (flag > -1) {
                        updateServiceInfo(service, flag)
                    }
                }
            }
        } else {
            throw NotImplementedError("An operation is not implemented: VERSION.SDK_INT < JELLY_BEAN")
        }
        return nodeInfoSet
    }

    /**
     * Invisible nodes and nodes with a null or TabWidget class are dropped along with their whole
     * subtree. Childless nodes not filtered by nodeShouldIgnore, and every TextView even with
     * children, are read as text; all other nodes recurse into their children, so a TextView's
     * children are never visited.
     */
    private fun walkViewTree(nodeInfoSet: HashSet<ViewNodeInfo>, node: AccessibilityNodeInfo?, type: Int, x: Int, y: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (node != null && node.isVisibleToUser && !isIgnoreParent(node.className)) {
                // Since && binds tighter than ||, the TextView test stands on its own and ignores
                // both childCount and nodeShouldIgnore.
                if (node.childCount == 0 && !nodeShouldIgnore(node) || node.className == "android.widget.TextView") {
                    val textFromNodeInfo = getTextFromAccessibilityNodeInfo(node, type)
                    if (textFromNodeInfo.isNotEmpty()) {
                        val text = textFromNodeInfo.trim()
                        if (text.isNotEmpty() && !isIgnoreTextValue(text)) {
                            val rect = Rect()
                            // The node is refreshed before its bounds are read so the rectangle
                            // reflects the current layout.
                            node.refresh()
                            node.getBoundsInScreen(rect)
                            // In part mode a node whose bounds miss the touch point is dropped;
                            // the return ends only this call, so the parent loop still visits its
                            // siblings.
                            if (type == WALK_TREE_TYPE_FOR_PART_TRANSLATE && !containNodes(rect, x, y)) {
                                return
                            }
                            if (isInScreen(rect)) {
                                val nodeInfo = ViewNodeInfo(node.className.toString())
                                nodeInfo.mPackageName = getPackageName(node.packageName)
                                nodeInfo.rect = rect
                                val windowId = node.windowId
                                // A window id of -1 leaves the ViewNodeInfo's own default in
                                // place.
                                if (windowId != -1) {
                                    nodeInfo.windowId = windowId
                                }
                                nodeInfo.text = text
                                nodeInfo.nodeInfo = node
                                nodeInfoSet.add(nodeInfo)
                            }
                        }
                    }
                } else {
                    val count = node.childCount
                    for (i in 0..count - 1) {
                        val child = node.getChild(i)
                        if (child != null) {
                            walkViewTree(nodeInfoSet, child, type, x, y)
                        }
                    }
                }
            }
        } else {
            throw NotImplementedError("An operation is not implemented: VERSION.SDK_INT < JELLY_BEAN")
        }
    }

    // 过滤相关widget
    private fun nodeShouldIgnore(node: AccessibilityNodeInfo): Boolean {
        if (node.className == null) return true
        val clsName = node.className
        return clsName == "android.widget.ImageView" || clsName == "android.widget.Image" || clsName == "android.widget.ImageButton" || clsName == "android.widget.CheckBox" || clsName == "android.widget.Switch"
    }

    /**
     * Returns an empty string when the service is absent or the active window root or its package
     * name is null.
     */
    fun getCurrentPackageName(): String {
        val service = TextRecognizeService.instance
        var packageName = ""
        if (service != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                val rootInActiveWindow = service.rootInActiveWindow
                if (rootInActiveWindow != null && rootInActiveWindow.packageName != null) {
                    packageName = rootInActiveWindow.packageName.toString()
                }
            } else {
                throw NotImplementedError("An operation is not implemented: VERSION.SDK_INT < JELLY_BEAN")
            }
        }
        return packageName
    }

    /**
     * Both edges must lie within 0..screenWidth and 0..screenHeight, except that top must be at
     * least 40, so a node with top 30 is rejected even if the rest fits.
     */
    private fun isInScreen(rect: Rect): Boolean {
        return rect.left >= 0 &&
                rect.left <= AppUtils.screenWidth &&
                rect.right >= 0 &&
                rect.right <= AppUtils.screenWidth &&
                rect.top >= 40 &&
                rect.top <= AppUtils.screenHeight &&
                rect.bottom >= 0 &&
            rect.bottom <= AppUtils.screenHeight &&
                rect.right - rect.left <= AppUtils.screenWidth &&
                rect.bottom - rect.top <= AppUtils.screenHeight
    }

    /**
     * Sets the flags to the original value plus FLAG_INCLUDE_NOT_IMPORTANT_VIEWS and returns the
     * original value for later restoring.
     */
    private fun updateServiceInfo(service: TextRecognizeService): Int {
        var flags = -1
        val serviceInfo = service.serviceInfo
        if (serviceInfo != null) {
            flags = serviceInfo.flags
            updateServiceInfo(service, flags or AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS)
        }
        return flags
    }

    /**
     * The modified info is assigned back through service.serviceInfo, since that assignment is
     * what applies the new flags to the service.
     */
    private fun updateServiceInfo(service: TextRecognizeService, flags: Int) {
        val serviceInfo = service.serviceInfo
        if (serviceInfo != null) {
            serviceInfo.flags = flags
            service.serviceInfo = serviceInfo
        }
    }

    companion object {
        /**
         * The private constructor makes this synchronized lazy value the only way to obtain an
         * instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ViewNodeInfoSet() }

        val WALK_TREE_TYPE_FOR_WHOLE_TRANSLATE = 0 //构建整屏的对象集合，用于整屏翻译

        val WALK_TREE_TYPE_FOR_PART_TRANSLATE = 1 //构建部分屏幕的对象集合，用于划屏翻译

        fun recycleNodeInfo(nodeInfo: ViewNodeInfo) {
        }

        fun recycleNodeInfoSet(nodeInfoSet: HashSet<ViewNodeInfo>) {
        }

        /**
         * In whole-screen mode a TextView yields only its text, so a TextView with just a content
         * description gives "" and is skipped; every other case falls back from text to
         * contentDescription to "".
         */
        fun getTextFromAccessibilityNodeInfo(nodeInfo: AccessibilityNodeInfo, type: Int): String {
            if (type != ViewNodeInfoSet.WALK_TREE_TYPE_FOR_WHOLE_TRANSLATE) {
                return if (nodeInfo.text != null) {
                    nodeInfo.text.toString()
                } else if (nodeInfo.contentDescription != null) {
                    nodeInfo.contentDescription.toString()
                } else {
                    ""
                }
            } else {
                if (nodeInfo.className == "android.widget.TextView") {
                    return if (nodeInfo.text != null) {
                        nodeInfo.text.toString()
                    } else {
                        ""
                    }
                } else {
                    return if (nodeInfo.text != null) {
                        nodeInfo.text.toString()
                    } else if (nodeInfo.contentDescription != null) {
                        nodeInfo.contentDescription.toString()
                    } else {
                        ""
                    }
                }
            }
        }

        /**
         * A null or empty package name falls back to the app's own package string.
         */
        private fun getPackageName(packageName: CharSequence?): String {
            return if (TextUtils.isEmpty(packageName)) "com.my.translate.languagetranslator" else packageName.toString()
        }

        /**
         * Receives already trimmed, non-empty text; digit-only strings such as "2048" and the lone
         * separators "|" and "·" are treated as not worth translating.
         */
        private fun isIgnoreTextValue(textValue: String): Boolean {
            if (TextUtils.isDigitsOnly(textValue))
                return true
            return when (textValue) {
                "|", "·" -> true
                else -> false
            }
        }

        /**
         * A height of 50 or less counts as invalid, so 48 is invalid and 51 is not.
         */
        fun isInvalid(rect: Rect): Boolean {
            return rect.height() <= 50
        }


        fun isIgnoreParent(className: CharSequence?): Boolean {
            if (className == null) {
                return true
            }
            return when (className) {
                "android.widget.TabWidget" -> true
                else -> false
            }
        }

        /**
         * Besides the point itself, it tests points 20 px above, 20 px left, 10 px right and 10 px
         * below, which tolerates touches just outside a node; for a rect (0,0,100,100) and a touch
         * at (100,50), the exact point misses because the right edge is exclusive, but (80,50)
         * hits.
         */
        fun containNodes(rect: Rect, x: Int, y: Int): Boolean {
            return rect.contains(x, y) || rect.contains(x, y - 20) || rect.contains(x - 20, y) || rect.contains(x + 10, y) || rect.contains(x, y + 10)
        }
    }

}
