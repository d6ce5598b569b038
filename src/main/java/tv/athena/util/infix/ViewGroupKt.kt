package tv.athena.util.infix

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 通过布局id填充view，不添加到当前ViewGroup
 */
fun ViewGroup.inflate(layoutResId: Int): View =
    LayoutInflater.from(context).inflate(layoutResId, this, false)
