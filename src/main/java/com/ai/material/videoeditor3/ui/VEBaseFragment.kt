package com.ai.material.videoeditor3.ui

import androidx.fragment.app.Fragment

/**
 * Base of the editor's fragments (the editor's base fragment and its preview player).
 */
abstract class VEBaseFragment : Fragment()
