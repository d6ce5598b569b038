/*
 * Supplies the material pager with one ScreenMaterialPagerFragment per entry of the push message's
 * material list, and reports zero pages when that list is null.
 */
package com.midaza.push.lockscreen.material

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melvirex.vfly.bean.ScreenPushMsg

class ScreenMaterialPagerAdapter(fm: FragmentManager, val pushMsg: ScreenPushMsg) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return pushMsg.materialPushMsgList?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        // Only reached for positions below getCount.
        val materialMsg = pushMsg.materialPushMsgList?.get(position)
        return ScreenMaterialPagerFragment.newInstance(materialMsg)
    }


    override fun getPageTitle(position: Int): CharSequence? {
        return "aa"
    }
}
