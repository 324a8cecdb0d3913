/*
 * Bindings for a dashboard filter row and its option rows; each holds its root and the child views
 * a caller fills. DocumentCardBinding is the only one that inflates its own layout and looks up
 * its views. The others are handed views already found.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.switchmaterial.SwitchMaterial
import com.velmeria.vault.mobile.limited.R

// The dashboard filter's bindings, written by hand.

/** A filter row (dashboard_filter_view). */
class DashboardFilterViewBinding(
    private val rootView: ConstraintLayout,
    val fieldNameView: TextView,
    val inputParentView: FrameLayout,
    val inputSwitch: SwitchMaterial,
    val operatorView: TextView,
) : ViewBinding {
    override fun getRoot() = rootView
}

/** A user or group option (layout_dashboard_filter_item_user_group). */
class UserGroupItemBinding(
    private val rootView: ConstraintLayout,
    val icUser: ImageView,
    val name: TextView,
    val username: TextView,
) : ViewBinding {
    override fun getRoot() = rootView
}

/** A text option (layout_text_item): the root is the text. */
class TextItemBinding(private val rootView: TextView, val text: TextView) : ViewBinding {
    override fun getRoot() = rootView
}

/** A document option (document_card): name, icon, and its info lines. */
class DocumentCardBinding(private val rootView: View, val documentCardName: TextView, val icon: ImageView, val info: Info) : ViewBinding {
    /**
     * Groups the card's subtitle, info text and type label, so callers reach the label through
     * info.typeLabel.text.
     */
    class Info(val subtitle: TextView, val infoText: TextView, val typeLabel: TypeLabel)
    class TypeLabel(val text: TextView)

    override fun getRoot() = rootView

    companion object {
        /**
         * The attach flag is passed straight to inflate. With attach true and a non-null parent,
         * inflate returns the parent, so the lookups run in the parent's tree and the parent
         * becomes root.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = inflater.inflate(R.layout.document_card, parent, attach).let {
            // Info and TypeLabel are filled from ids in the same tree, so subtitle, info_text and
            // type_label_text have to be present there.
            DocumentCardBinding(
                it, it.findViewById(R.id.document_card_name), it.findViewById(R.id.icon),
                Info(it.findViewById(R.id.subtitle), it.findViewById(R.id.info_text), TypeLabel(it.findViewById(R.id.type_label_text))),
            )
        }
    }
}
