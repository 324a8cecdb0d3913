/*
 * A horizontal row of filter cards, each showing a preview bitmap and a label. addFilter inflates
 * one card per FilterInfo and adds it to the row. Each card's click first calls highlightFilter
 * and then the optional callback. highlightFilter gives the selected background to the card whose
 * tag matches the label and clears it on all others. It also records the filter in selectedFilter,
 * which the confirm listener reads.
 */
package velmeria.vault.mobile.ui.camera.imageeditor

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.camera.DocFilter

class ImageEditorFilterPickerView(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * Represents a filter in the [ImageEditorFilterPickerView].
     */
    data class FilterInfo(val filterType: DocFilter, val previewBmp: Bitmap, val label: String)

    /**
     * Null until highlightFilter runs, either from a card click or a direct call.
     */
    var selectedFilter: FilterInfo? = null

    init {
        orientation = HORIZONTAL
    }

    fun addFilter(filter: FilterInfo, onFilterClick: ((FilterInfo) -> Unit)?, leftMargin: Int) {
        val filterPickerItem =
            LayoutInflater.from(context).inflate(
                R.layout.image_editor_filter_picker_item_view, this, false
            )

        filterPickerItem.findViewById<ImageView>(R.id.filter_preview)
            .setImageBitmap(filter.previewBmp)
        filterPickerItem.findViewById<TextView>(R.id.filter_name).text = filter.label

        // Cards are matched by label in highlightFilter, so two filters with the same label would
        // both be highlighted.
        filterPickerItem.tag = filter.label

        // This cast works because the inflate call passes this as the parent, which gives the item
        // its LayoutParams.
        val layoutParams = filterPickerItem.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(leftMargin, 0, 0, 0)
        filterPickerItem.layoutParams = layoutParams

        // Highlighting runs before the callback, so selectedFilter is already updated when the
        // callback sees it.
        filterPickerItem.setOnClickListener { highlightFilter(filter); onFilterClick?.invoke(filter) }

        addView(filterPickerItem)
    }

    /**
     * Card selected should be highlighted, but only one should be at a time.
     */
    fun highlightFilter(filter: FilterInfo) {
        children.forEach { filterPreview ->
            val background = filterPreview.findViewById<ImageView>(R.id.filter_preview)
            // A card whose tag equals the label is highlighted. For example, clicking "Gray"
            // highlights only the card tagged "Gray".
            if (filterPreview.tag == filter.label) {
                background.setBackgroundResource(R.drawable.bg_doc_page_thumbnail_selected)
            } else {
                background.background = null
            }
        }
        selectedFilter = filter
    }
}
