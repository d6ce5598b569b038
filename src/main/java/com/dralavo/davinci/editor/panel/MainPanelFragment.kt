/*
 * Hosts five editor panels (template, background, effect, sticker, text) as child fragments in one
 * container and switches between them on tab clicks, showing one and hiding the rest in a single
 * transaction. Panel instances are cached in fields, re-read from the child manager by tag when
 * the view is created, and rebuilt only when their tag is missing. onAttach must find a listener
 * first; template selections then pass through this fragment to that listener and trigger
 * refreshes in the other panels.
 */
package com.dralavo.davinci.editor.panel

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.BaseFragment
import com.dralavo.davinci.editor.DeBaseFragment
import com.dralavo.davinci.editor.StickerMainFragment
import com.dralavo.davinci.editor.TextMainFragment
import com.dralavo.davinci.editor.bg.BgMainFragment
import com.dralavo.davinci.editor.effect.EffectMainFragment
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.template.TemplateMainFragment
import java.io.File

class MainPanelFragment : BaseFragment(), TemplateMainFragment.TemplateMainFragmentListener {
    /**
     * Set in onAttach and cleared in onDetach; every template selection is forwarded to it.
     */
    var listener: TemplateMainFragment.TemplateMainFragmentListener? = null

    // 缓存 Fragments 避免重复创建
    var templateFragment: TemplateMainFragment? = null
    /**
     * A cached field may still point at a fragment no longer in the manager, so each show method
     * checks the tag before reusing it.
     */
    var bgFragment: BgMainFragment? = null
    var effectFragment: EffectMainFragment? = null
    var stickerFragment: StickerMainFragment? = null
    var textFragment: TextMainFragment? = null

    /**
     * Prefers the parent fragment over the host context and throws if neither implements the
     * listener, so one of them must.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        listener = if (parent is TemplateMainFragment.TemplateMainFragmentListener) {
            parent
        } else if (context is TemplateMainFragment.TemplateMainFragmentListener) {
            context
        } else {
            throw RuntimeException(
                "$parent or $context must implementation ${TemplateMainFragment.TemplateMainFragmentListener::class.java.name}"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.pro_mian_panel_fragment, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Stops forwarding selections once detached.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        System.gc()
        // After recreation the child manager restores panels under their tags; re-reading them
        // keeps the fields pointing at those instances, so later switches hide them instead of
        // leaving them visible beneath new copies.
        templateFragment = childFragmentManager.findFragmentByTag("TemplateMainFragment") as? TemplateMainFragment
        bgFragment = childFragmentManager.findFragmentByTag("BgMainFragment") as? BgMainFragment
        effectFragment = childFragmentManager.findFragmentByTag("EffectMainFragment") as? EffectMainFragment
        stickerFragment = childFragmentManager.findFragmentByTag("StickerMainFragment") as? StickerMainFragment
        textFragment = childFragmentManager.findFragmentByTag("TextMainFragment") as? TextMainFragment
        // The template tab is shown first each time the view is created.
        showTemplateFragment()
        view.findViewById<View>(R.id.tabTemplate).setOnClickListener { showTemplateFragment() }
        view.findViewById<View>(R.id.tabBg).setOnClickListener { showBgFragment() }
        view.findViewById<View>(R.id.tabEffect).setOnClickListener { showEffectFragment() }
        view.findViewById<View>(R.id.tabSticker).setOnClickListener { showStickerFragment() }
        view.findViewById<View>(R.id.tabText).setOnClickListener { showTextFragment() }
    }

    /**
     * Forwards upward first, then refreshes the effect, background and sticker panels; panels not
     * yet created are skipped by the null-safe calls, and the text panel is not refreshed.
     */
    override fun onTemplateSelected(item: MaterialItem, file: File?) {
        listener?.onTemplateSelected(item, file)
        effectFragment?.refreshChildFragments()
        bgFragment?.refreshAllLists()
        stickerFragment?.refreshAllFragments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Checks by instance in the manager's current list, not by tag, so a reused cached fragment is
     * never added twice.
     */
    fun addFragmentIfAbsent(
        fragmentManager: androidx.fragment.app.FragmentManager,
        transaction: androidx.fragment.app.FragmentTransaction,
        fragment: Fragment,
        tag: String
    ) {
        if (!fragmentManager.fragments.contains(fragment)) {
            // Uses the same tag that onViewCreated and the show methods look up.
            transaction.add(R.id.contentFl, fragment, tag)
        }
    }

    /**
     * Null entries, panels never created, are skipped; hide and show only queue into the caller's
     * transaction and apply on commit.
     */
    fun hideOthersAndShow(
        transaction: androidx.fragment.app.FragmentTransaction,
        target: DeBaseFragment,
        others: List<Fragment?>
    ) {
        others.forEach { other ->
            other?.let { transaction.hide(it) }
        }
        transaction.show(target)
    }

    fun showTemplateFragment() {
        val fm = childFragmentManager
        val transaction = fm.beginTransaction()
        // A new instance is made when the field is null or no fragment carries the tag, e.g.
        // before the first show or after removal; otherwise the cached one is reused.
        if (templateFragment == null || childFragmentManager.findFragmentByTag("TemplateMainFragment") == null) {
            templateFragment = TemplateMainFragment.newInstance()
        }
        // Cannot be null here, since the field was just assigned if it was.
        val tf = templateFragment!!
        addFragmentIfAbsent(fm, transaction, tf, "TemplateMainFragment")
        hideOthersAndShow(
            transaction,
            tf,
            listOf(bgFragment, effectFragment, stickerFragment, textFragment)
        )
        // Allows the switch after state has been saved, at the risk that this change is lost on
        // restore.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Same steps as showTemplateFragment for the background panel, which is built by
     * createInstance.
     */
    fun showBgFragment() {
        val fm = childFragmentManager
        val transaction = fm.beginTransaction()
        if (bgFragment == null || childFragmentManager.findFragmentByTag("BgMainFragment") == null) {
            bgFragment = BgMainFragment.createInstance()
        }
        val bf = bgFragment!!
        addFragmentIfAbsent(fm, transaction, bf, "BgMainFragment")
        hideOthersAndShow(
            transaction,
            bf,
            listOf(templateFragment, effectFragment, stickerFragment, textFragment)
        )
        transaction.commitAllowingStateLoss()
    }

    /**
     * Same steps as showTemplateFragment, applied to the effect panel.
     */
    fun showEffectFragment() {
        val fm = childFragmentManager
        val transaction = fm.beginTransaction()
        if (effectFragment == null || childFragmentManager.findFragmentByTag("EffectMainFragment") == null) {
            effectFragment = EffectMainFragment.newInstance()
        }
        val ef = effectFragment!!
        addFragmentIfAbsent(fm, transaction, ef, "EffectMainFragment")
        hideOthersAndShow(
            transaction,
            ef,
            listOf(templateFragment, bgFragment, stickerFragment, textFragment)
        )
        transaction.commitAllowingStateLoss()
    }

    /**
     * Same steps as showTemplateFragment, applied to the sticker panel.
     */
    fun showStickerFragment() {
        val fm = childFragmentManager
        val transaction = fm.beginTransaction()
        if (stickerFragment == null || childFragmentManager.findFragmentByTag("StickerMainFragment") == null) {
            stickerFragment = StickerMainFragment.newInstance()
        }
        val sf = stickerFragment!!
        addFragmentIfAbsent(fm, transaction, sf, "StickerMainFragment")
        hideOthersAndShow(
            transaction,
            sf,
            listOf(templateFragment, bgFragment, effectFragment, textFragment)
        )
        transaction.commitAllowingStateLoss()
    }

    /**
     * Same steps as showTemplateFragment, applied to the text panel.
     */
    fun showTextFragment() {
        val fm = childFragmentManager
        val transaction = fm.beginTransaction()
        if (textFragment == null || childFragmentManager.findFragmentByTag("TextMainFragment") == null) {
            textFragment = TextMainFragment.newInstance()
        }
        val tf = textFragment!!
        addFragmentIfAbsent(fm, transaction, tf, "TextMainFragment")
        hideOthersAndShow(
            transaction,
            tf,
            listOf(templateFragment, bgFragment, effectFragment, stickerFragment)
        )
        transaction.commitAllowingStateLoss()
    }

    companion object

    /**
     * Does nothing until the template panel has been created.
     */
    fun refreshTemplates() {
        templateFragment?.refreshCurrentTab()
    }

}
