/*
 * Holds hand-written ViewBindings for the share-to-vault screens: each class keeps a typed root
 * and the child views the screen works with. The fragment bindings are made by bind on an already
 * inflated view. The action row's binding is made by inflate, which also inflates its layout. Each
 * factory casts the root to the type its layout is expected to have, so a layout with another root
 * type fails with a ClassCastException. The select-action screen's layout is only a list, so that
 * one view fills both fields.
 */
package velmeria.vault.mobile.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.view.ProgressButton

// The share-to-vault screens' bindings (layouts layout_share_to_vault_*), written by hand.

class LayoutShareToVaultActionSheetFragmentBinding(
    private val rootView: LinearLayout,
    val closePage: View,
    val fileList: RecyclerView,
    val vaultSectionLayout: View,
    val vaultName: TextView,
    val actionSectionLayout: View,
    val actionName: TextView,
    val submit: ProgressButton,
) : ViewBinding {
    /**
     * The root is kept typed as LinearLayout, so callers get the sheet's layout type without a
     * cast.
     */
    override fun getRoot() = rootView

    companion object {
        /**
         * The root is cast before any lookup. Every id, from close_page to submit, must exist with
         * a view of the parameter's type, because the arguments are matched to the constructor by
         * position.
         */
        @JvmStatic
        fun bind(view: View) = LayoutShareToVaultActionSheetFragmentBinding(
            view as LinearLayout, view.findViewById(R.id.close_page), view.findViewById(R.id.file_list),
            view.findViewById(R.id.vault_section_layout), view.findViewById(R.id.vault_name),
            view.findViewById(R.id.action_section_layout), view.findViewById(R.id.action_name), view.findViewById(R.id.submit),
        )
    }
}

/**
 * The root and actionList are the same RecyclerView, so setting an adapter on actionList fills the
 * whole screen.
 */
class LayoutShareToVaultSelectActionFragmentBinding(private val rootView: RecyclerView, val actionList: RecyclerView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = (view as RecyclerView).let { LayoutShareToVaultSelectActionFragmentBinding(it, it) }
    }
}

/** A share action's row (layout_share_to_vault_action_item), under the name ShareActionAdapter gives it. */
class ProgressButtonBinding(private val rootView: LinearLayout, val select: RadioButton, val label: TextView, val description: TextView) :
    ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * Inflates the action row into parent, attached only when attachToParent is true. It then
         * finds the radio button, label and description inside the returned view, which must be a
         * LinearLayout.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            (inflater.inflate(R.layout.layout_share_to_vault_action_item, parent, attachToParent) as LinearLayout).let {
                ProgressButtonBinding(it, it.findViewById(R.id.select), it.findViewById(R.id.label), it.findViewById(R.id.description))
            }
    }
}
