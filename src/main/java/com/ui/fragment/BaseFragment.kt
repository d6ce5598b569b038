/*
 * Fragment base that inflates layoutId once and reuses the same root view whenever the view is
 * recreated. After each onViewCreated it calls initViews, initData and initListeners in that
 * order. Subclasses supply the layout id and override the hooks.
 */
package com.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    var rootView: View? = null
        private set

    protected abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            // attachToRoot is false because the fragment system adds the returned view to the
            // container itself.
            rootView = inflater.inflate(layoutId, container, false)
        } else {
            val parent = rootView!!.parent
            // A kept view may still sit in its old parent, and adding a view that has a parent
            // throws, so it is detached first.
            if (parent != null) {
                (parent as ViewGroup).removeView(rootView)
            }
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(savedInstanceState)

        initData()

        initListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected open fun initViews(savedInstanceState: Bundle?) {}

    protected open fun initData() {}

    protected open fun initListeners() {}

}
