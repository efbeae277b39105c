/*
 * Base for dialog fragments that pass the window to DialogWindowHelper.coverSystemBar once the
 * view exists, and that clear a view cache after the view is destroyed.
 */
package com.velbevan.workplus.ui.component.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import com.velbevan.workplus.ui.component.helper.DialogWindowHelper
import java.util.HashMap

abstract class BaseDialogFragment : DialogFragment() {

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // 将dialog 覆盖到系统Toolbar区域
        applyWindowStyle(view)
    }

    /**
     * dialog覆盖系统Toolbar
     */
    protected open fun applyWindowStyle(view: View) {
        // Needs a created dialog and a ViewGroup root view; otherwise the assertion or the cast
        // throws.
        DialogWindowHelper.coverSystemBar(view as ViewGroup, dialog!!.window)
    }

    private var viewCache: HashMap<*, *>? = null

    /**
     * 清除View缓存
     */
    open fun clearCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
