/*
 * Supplies the host activity's default ViewModelProvider factory on each call; requireActivity
 * throws if the fragment has no activity yet.
 */
package com.dralavo.davinci.editor

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactory6(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
