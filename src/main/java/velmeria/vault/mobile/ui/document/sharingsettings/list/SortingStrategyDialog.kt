/*
 * Bottom sheet that lets the user pick one of four sorting orders for the sharing settings list.
 * onCreate looks up the four radio buttons and their group, localizes their labels, checks the
 * button for the strategy passed in and then installs a CheckedChangeListener built from this
 * dialog. onStrategySelected must be assigned before the dialog is shown, and EffectFlowCollector
 * does so before calling show().
 */
package velmeria.vault.mobile.ui.document.sharingsettings.list

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.viewbinding.ViewBindings
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.util.localizedLabel
import velmeria.vault.mobile.ui.view.BaseBottomSheetDialog
import velmeria.vault.mobile.ui.document.library.CheckedChangeListener

internal class SortingStrategyDialog(context: Context, private val selectedStrategy: SharingSettingListSortingStrategy) : BaseBottomSheetDialog(context, R.layout.sharing_setting_list_filter_dialog) {

    lateinit var onStrategySelected: ((SharingSettingListSortingStrategy) -> Unit)
    /**
     * Maps each strategy to its radio button id. A strategy with no entry here would make the
     * check in onCreate throw.
     */
    private val strategyIds = mapOf(
        SharingSettingListSortingStrategy.NameAsc to R.id.name_asc,
        SharingSettingListSortingStrategy.NameDesc to R.id.name_desc,
        SharingSettingListSortingStrategy.RoleAsc to R.id.role_asc,
        SharingSettingListSortingStrategy.RoleDesc to R.id.role_desc
    )

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The lookups assume contentView already holds the inflated layout once super.onCreate has
        // returned.
        val root = contentView
        // Tracks the view that could not be found, for the error message
        var missingId = R.id.name_asc
        val nameAsc = ViewBindings.findChildViewById<RadioButton>(root, R.id.name_asc)
        // Each found view advances missingId to the next one, so a failed lookup names exactly
        // that view. For example, a missing role_asc gives a message naming role_asc.
        if (nameAsc != null) {
            missingId = R.id.name_desc
            val nameDesc = ViewBindings.findChildViewById<RadioButton>(root, R.id.name_desc)
            if (nameDesc != null) {
                missingId = R.id.role_asc
                val roleAsc = ViewBindings.findChildViewById<RadioButton>(root, R.id.role_asc)
                if (roleAsc != null) {
                    missingId = R.id.role_desc
                    val roleDesc = ViewBindings.findChildViewById<RadioButton>(root, R.id.role_desc)
                    if (roleDesc != null) {
                        missingId = R.id.sorting_strategy
                        val sorting = ViewBindings.findChildViewById<RadioGroup>(root, R.id.sorting_strategy)
                        if (sorting != null) {
                            // The dialog layout's root is a LinearLayout
                            root as LinearLayout

                            nameAsc.text = localizedLabel(nameAsc.text, context)
                            nameDesc.text = localizedLabel(nameDesc.text, context)
                            roleAsc.text = localizedLabel(roleAsc.text, context)
                            roleDesc.text = localizedLabel(roleDesc.text, context)

                            // The current strategy is checked before the listener is attached, so
                            // this programmatic check is not reported as a user selection.
                            sorting.check(strategyIds[selectedStrategy]!!)
                            sorting.setOnCheckedChangeListener(CheckedChangeListener(this))
                            return
                        }
                    }
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
