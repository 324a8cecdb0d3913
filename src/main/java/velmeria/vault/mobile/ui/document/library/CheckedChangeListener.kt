package velmeria.vault.mobile.ui.document.library

import android.view.View
import android.widget.RadioGroup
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
