/*
 * Feeds a tabbed pager with one sticker list page per category that has both a name and a type.
 * setCategories replaces the list and refreshes the pager; getItem builds each page with
 * StickerListFragment.newInstance and keeps it in fragments, and getPageTitle gives the tab label.
 */
package com.dralavo.davinci.editor.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dralavo.davinci.editor.StickerListFragment
import com.dralavo.davinci.editor.pojo.CategoryCell

/**
 * 贴图分类
 */
class StickerFragmentAdapter(fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {
    private val categories = ArrayList<CategoryCell>()
    val fragments: MutableList<StickerListFragment> = ArrayList<StickerListFragment>()

    /**
     * A null or empty argument leaves zero tabs; incomplete categories are skipped, shifting later
     * tabs down.
     */
    fun setCategories(categories: List<CategoryCell>?) {
        this.categories.clear()
        if (!categories.isNullOrEmpty()) {
            val tmp = ArrayList<CategoryCell>()
            for (category in categories) {
                if (category.name != null && category.type != null) tmp
                    .add(category)
            }
            this.categories.addAll(tmp)
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return categories.size
    }

    override fun getItem(position: Int): Fragment {
        // The "null" fallback is never used for kept categories; the flag is true only for the
        // first tab.
        val fragment = StickerListFragment.newInstance(
            categories[position].type
                ?: "null", position == 0
        )
        // Every page built is appended here in creation order.
        fragments.add(fragment)
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position].name
    }
}
