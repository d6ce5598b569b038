package com.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates getLayoutId(), then runs setupLayout, initData and initListener once the view exists.
 */
abstract class BizBaseFragment : Fragment() {

    private var rootView: View? = null

    abstract fun getLayoutId(): Int

    fun getRootView(): View? = rootView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLayout(savedInstanceState)
        initData()
        initListener()
    }

    open fun setupLayout(savedInstanceState: Bundle?) {}

    open fun initData() {}

    open fun initListener() {}
}
