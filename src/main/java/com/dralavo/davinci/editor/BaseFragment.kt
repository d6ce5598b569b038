/*
 * Abstract VEBaseFragment base whose onDestroyView only defers to the superclass.
 */
package com.dralavo.davinci.editor

import com.ai.material.videoeditor3.ui.VEBaseFragment

/**
 * Base fragment
 */
abstract class BaseFragment : VEBaseFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
