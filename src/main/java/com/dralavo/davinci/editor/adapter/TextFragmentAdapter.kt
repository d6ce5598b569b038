/*
 * Feeds a tabbed pager with one text list page per category that has both a name and a type, with
 * tab titles from the category names. Unlike the other category adapters, it passes each page its
 * tab position and keeps no list of built pages.
 */
package com.dralavo.davinci.editor.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dralavo.davinci.editor.TextListFragment
import com.dralavo.davinci.editor.pojo.CategoryCell

class TextFragmentAdapter(fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {
    private val categories = ArrayList<CategoryCell>()

    /**
     * A null or empty argument leaves zero tabs; incomplete categories are dropped before
     * counting.
     */
    fun setCategories(categories: List<CategoryCell>?) {
        this.categories.clear()
        if (!categories.isNullOrEmpty()) {
            val tmp = ArrayList<CategoryCell>()
            for (category in categories) {
                if (category.name != null && category.type != null) tmp.add(category)
            }
            this.categories.addAll(tmp)
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return categories.size
    }

    override fun getItem(position: Int): Fragment {
        // The position passed here indexes the filtered list, e.g. 1 for the second kept category.
        return TextListFragment.newInstance(
            categories[position].type ?: "null", position
        )
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position].name
    }
}
