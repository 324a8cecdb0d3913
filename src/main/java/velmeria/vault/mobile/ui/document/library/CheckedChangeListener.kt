package velmeria.vault.mobile.ui.document.library

import android.view.View
import android.widget.RadioGroup
import velmeria.vault.mobile.ui.document.sharingsettings.list.SharingSettingListSortingStrategy
import velmeria.vault.mobile.ui.document.sharingsettings.list.SortingStrategyDialog
import velmeria.vault.mobile.ui.view.SingleChoiceBottomSheetDialog

/** Reports the key in the checked button's tag to the dialog, then dismisses it. */
internal class CheckedChangeListener<K : Any>(private val dialog: SingleChoiceBottomSheetDialog<K>) :
    RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val tag = group.findViewById<View>(checkedId)?.tag ?: return // nothing checked
        @Suppress("UNCHECKED_CAST")
        dialog.onSelected(tag as K)
        dialog.dismiss()
    }
}

/** The sharing settings' sort dialog: the checked button's tag names the strategy. */
internal fun CheckedChangeListener(dialog: SortingStrategyDialog) = RadioGroup.OnCheckedChangeListener { group, checkedId ->
    dialog.onStrategySelected(SharingSettingListSortingStrategy.valueOf(group.findViewById<View>(checkedId).tag as String))
    dialog.dismiss()
}
