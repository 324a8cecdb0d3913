/*
 * Bolds every case-insensitive occurrence of a search text inside a string and sets the result on
 * a TextView. A null or blank search text sets the string without any bold.
 */
package velmeria.vault.mobile.ui.util

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView

object TextHighlighter {
    /** Sets [text] on [view], each match of [highlight] (any case) in bold. */
    fun setHighlightedText(view: TextView, text: String, highlight: String?) {
        val spannable = SpannableString(text)
        if (!highlight.isNullOrBlank()) {
            var start = text.indexOf(highlight, ignoreCase = true)
            while (start >= 0) {
                spannable.setSpan(StyleSpan(Typeface.BOLD), start, start + highlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The next search starts after the end of the current match, so matches never
                // overlap. For example, "aa" in "aaaa" bolds 0–2 and 2–4, not 1–3.
                start = text.indexOf(highlight, start + highlight.length, ignoreCase = true)
            }
        }
        view.text = spannable
    }
}
