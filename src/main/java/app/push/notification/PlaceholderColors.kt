/*
 * Holds five placeholder background color resource ids and picks one uniformly at random,
 * returning the resource id rather than a resolved color.
 */
package app.push.notification

import com.midaza.push.R

import java.util.Random

object PlaceholderColors {
    @JvmField
    val placeholderBgColors = intArrayOf(
        R.color.push_placeholderBg1,
        R.color.push_placeholderBg2,
        R.color.push_placeholderBg3,
        R.color.push_placeholderBg4,
        R.color.push_placeholderBg5
    )

    fun randomColor(): Int {
        val index = Random().nextInt(placeholderBgColors.size)
        return placeholderBgColors[index]
    }
}
