package fonts

import android.graphics.Typeface

/**
 * The app's typefaces for AppTextView's typeface attribute, from the platform's font families.
 */
object AppFonts {
    fun primaryTypeface(): Typeface = Typeface.create("sans-serif", Typeface.BOLD)

    fun secondaryTypeface(): Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

    fun tertiaryTypeface(): Typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)

    fun quaternaryTypeface(): Typeface = Typeface.create("serif", Typeface.NORMAL)

    fun defaultTypeface(): Typeface = Typeface.DEFAULT
}
