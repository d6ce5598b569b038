/*
 * Edits a text label. Two color palettes pass text and background color choices straight to the
 * listener. The text itself is typed in a separate input activity, and an OK result is passed on
 * through onTextConfirmed. The listener is taken from the parent fragment, or else from the host
 * context, when the fragment attaches; if neither implements it, attaching throws. The listener is
 * cleared on detach.
 */
package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dralavo.davinci.R
import com.dralavo.davinci.widget.DeColorPickerView
import kotlinx.android.synthetic.main.de_fragment_text_color.*

class TextColorFragment : Fragment() {

    interface OnTextColorListener {
        fun onTextConfirmed(text: String)

        fun onBgColorChanged(bgColor: Int)

        fun onTextColorChanged(textColor: Int)
    }

    /**
     * 新添加或者想要编辑的文本
     */
    private var currentText: String? = null

    private var listener: OnTextColorListener? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment wins when both it and the activity implement the interface.
        val targetListener = if (parentFragment is OnTextColorListener) {
            parentFragment as OnTextColorListener
        } else if (context is OnTextColorListener) {
            context
        } else {
            // Fails at attach time rather than silently dropping every callback later.
            throw RuntimeException(
                "${parentFragment.toString()} or $context must implementation " + "${OnTextColorListener::class.java.name}"
            )
        }
        listener = targetListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.de_fragment_text_color, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both palettes use the same layout arguments; only their color lists differ.
        textColorPickerView.setLayoutType(1, 0)
        bgColorPickerView.setLayoutType(1, 0)

        textColorPickerView.setColorList(DeColorPickerView.TEXT_COLOR_ARR)
        bgColorPickerView.setColorList(DeColorPickerView.BG_COLOR_ARR)

        textColorPickerView.setOnColorSelectedListener { view, color ->
            listener?.onTextColorChanged(color)
        }

        bgColorPickerView.setOnColorSelectedListener { view, color ->
            listener?.onBgColorChanged(color)
        }

        // Tapping the field opens the input activity with the current text instead of editing
        // inline; the reply comes back through onActivityResult.
        etContent.setOnClickListener {
            DeTextInputActivity.start(this, etContent.text.toString(), -1, REQ_TEXT_INPUT)
        }

        okBtn.setOnClickListener {
            val content = etContent.text.toString()
            // Unchanged text sends nothing. For example, if currentText is "Hi" and the field
            // holds "Hi", no callback is made.
            if (currentText != content) {
                listener?.onTextConfirmed(content)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, other request codes and a null returned text are ignored.
        if (requestCode == REQ_TEXT_INPUT && resultCode == Activity.RESULT_OK) {
            val text = DeTextInputActivity.getInputContent(data)
            text?.let {
                listener?.onTextConfirmed(it)
            }
        }
    }

    companion object {
        /**
         * Request code that pairs the text-input launch with its result.
         */
        private const val REQ_TEXT_INPUT = 6868
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
