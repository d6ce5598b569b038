/*
 * Null-safe wrappers over two InputBean checks; a null bean always gives false, otherwise the
 * result of its i() or g() call.
 */
package app.media

import com.yy.bi.videoeditor.pojo.InputBean

/**
 * 输入bean是否有图片
 */
@JvmName("hasImageSource")
fun hasImageSource(bean: InputBean?): Boolean {
    return bean != null && bean.i()
}

/**
 * 输入bean是否有视频
 */
@JvmName("hasVideoSource")
fun hasVideoSource(bean: InputBean?): Boolean {
    return bean != null && bean.g()
}
