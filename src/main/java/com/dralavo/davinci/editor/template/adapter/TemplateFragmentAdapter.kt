/*
 * Supplies a view pager with one TemplateListFragment per category, built from a filtered copy of
 * the list given to setCategories. Each fragment receives its category type, whether its position
 * equals selectedPosition, and the current selectMode. Every fragment that getItem creates is
 * appended to fragments, and destroyItem leaves pages in place.
 */
package com.dralavo.davinci.editor.template.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dralavo.davinci.editor.pojo.CategoryCell
import com.dralavo.davinci.editor.template.TemplateListFragment

/**
 * 模板分类切换 adapter, 通过 [FragmentStatePagerAdapter] 切换分类的 Fragment
 */
class TemplateFragmentAdapter(
    fm: FragmentManager, behavior: Int
) : FragmentStatePagerAdapter(fm, behavior) {

    private val categories = ArrayList<CategoryCell>()
    /**
     * Grows by one entry on each getItem call and is never cleared here, so it can hold several
     * fragments for the same position.
     */
    val fragments: MutableList<TemplateListFragment> = ArrayList()

    /**
     * 是否为选择模式
     */
    var selectMode = false

    /**
     * 已选中的分类位置
     */
    var selectedPosition = -1

    fun setCategories(list: List<CategoryCell>?) {
        categories.clear()
        // Entries with a null name or null type are dropped, so pager positions index the filtered
        // list, not the caller's list.
        if (list != null && list.isNullOrEmpty().not()) {
            categories.addAll(
                list.filter { it.name != null }
                    .filter { it.type != null }
            )
        }
        // Called even when the new list is null or empty, so the pager re-reads getCount and can
        // show zero pages.
        notifyDataSetChanged()
    }

    override fun getCount() = categories.size

    override fun getItem(position: Int): Fragment {
        val categoryType = categories[position].type
        // selectedPosition and selectMode are read only when a fragment is created, so later
        // changes do not reach fragments that already exist.
        return TemplateListFragment.newInstance(categoryType ?: "null", position == selectedPosition, selectMode)
            .also {
                fragments.add(it)
            }
    }

    override fun getPageTitle(position: Int) = categories[position].name

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // 不调用 super, 已创建的 Fragment 不会被移除
    }
}
