/*
 * Feeds a tabbed pager with one background list page per category that has both a type and a name.
 * setCategories replaces the list and refreshes the pager. getItem builds each page with
 * BgListFragment.newInstance and records it in fragments, and getPageTitle supplies the tab label
 * from the same category.
 */
package com.dralavo.davinci.editor.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dralavo.davinci.editor.bg.BgListFragment
import com.dralavo.davinci.editor.pojo.CategoryCell

/**
 * Data provider for background category tabs
 *
 * @param fm fragment manager
 * @param behavior fragment pager behavior
 *
 */
class BgFragmentAdapter(fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {
    private val categories = ArrayList<CategoryCell>()
    val fragments: MutableList<BgListFragment> = ArrayList()

    /**
     * A null or empty argument leaves zero tabs; categories missing a type or a name are dropped,
     * so tab indexes count only kept entries.
     */
    fun setCategories(categories: List<CategoryCell>?) {
        this.categories.clear()
        if (!categories.isNullOrEmpty()) {
            val tmp = ArrayList<CategoryCell>()
            for (category in categories) {
                if (category.type != null && category.name != null) tmp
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
        // The "null" fallback is never reached for kept categories; the first flag is true only
        // for tab 0 and the last flag is always false.
        val fragment = BgListFragment.newInstance(
            categories[position].type
                ?: "null", position == 0, false
        )
        // Every page built is appended here in creation order.
        fragments.add(fragment)
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position].name
    }
}
