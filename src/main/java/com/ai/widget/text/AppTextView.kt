/*
 * A text view that, when inflated with XML attributes, reads an integer typeface attribute and
 * sets one of the AppFonts typefaces. The init block calls applyTypeface, which obtains the styled
 * attributes, asks resolveTypeface for a face, recycles the array and applies the result.
 */
package com.ai.widget.text

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.ai.widget.R
import fonts.AppFonts

/**
 * 支持设置属性 typeface
 */
class AppTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    @Retention(AnnotationRetention.SOURCE)
    annotation class TypefaceMode

    init {
        applyTypeface(context, attrs)
    }

    fun applyTypeface(context: Context, attrs: AttributeSet?) {
        // Skipped in the layout editor preview, so AppFonts is not touched there.
        if (isInEditMode) return

        // 没有xml属性时，使用默认font，比如纯kotlin创建的
        val typefaceOrNull = attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.AppTextView)
            resolveTypeface(a).also {
                a.recycle()
            }
        }

        typefaceOrNull?.let {
            typeface = it
        }
    }

    fun resolveTypeface(array: TypedArray): Typeface {
        return run {
            if (array.hasValue(R.styleable.AppTextView_typeface)) {
                // Mapping: 0 primary, 1 secondary, 3 tertiary, 4 quaternary. Any other value, such
                // as 2, gives the default face, and so does a missing attribute.
                when (array.getInt(R.styleable.AppTextView_typeface, 0)) {
                    0 -> AppFonts.primaryTypeface()
                    1 -> AppFonts.secondaryTypeface()
                    3 -> AppFonts.tertiaryTypeface()
                    4 -> AppFonts.quaternaryTypeface()
                    else -> AppFonts.defaultTypeface()
                }
            } else {
                null
            }
        } ?: AppFonts.defaultTypeface()
    }

    companion object
}
