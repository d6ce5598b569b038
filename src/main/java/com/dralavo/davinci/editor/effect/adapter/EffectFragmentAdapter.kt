/*
 * Turns category cells into one effect-list page each, with the cell name as the tab title.
 * setCategories replaces the list and notifies the pager, and getItem builds each page and records
 * it in fragments.
 */
package com.dralavo.davinci.editor.effect.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dralavo.davinci.editor.effect.EffectListFragment
import com.dralavo.davinci.editor.pojo.CategoryCell

/**
 * 特效页面的 Adapter
 */
class EffectFragmentAdapter(fm: FragmentManager, behavior: Int) :
        FragmentStatePagerAdapter(fm, behavior) {

    val categories = ArrayList<CategoryCell>()
    val fragments = mutableListOf<EffectListFragment>()

    /** 设置列表数据 */
    fun setCategories(cells: List<CategoryCell>?) {
        // Clearing first means null input leaves zero pages.
        categories.clear()
        cells?.filter {
            // Cells with no name or type are dropped, so titles and page types are present for
            // each kept cell.
            it.name != null && it.type != null
        }?.let {
            categories.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        return EffectListFragment.createInstance(categories[position].type ?: "null", position == 0).also {
            // Each page built is appended, and nothing here ever removes one.
            fragments.add(it)
        }
    }

    override fun getCount(): Int = categories.size

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position].name
    }
}
