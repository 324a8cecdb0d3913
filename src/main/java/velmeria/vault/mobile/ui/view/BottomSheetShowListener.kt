/*
 * When the filter dialog is shown, this styles its bottom sheet with the filter background and
 * sets the sheet's height to the screen height minus an 8 dp margin. It then hands the sheet's
 * BottomSheetBehavior to the fragment's setupBehavior for further configuration. If the sheet view
 * is not found, nothing happens.
 */
package velmeria.vault.mobile.ui.view

import android.content.DialogInterface
import android.content.res.Resources
import android.view.View
import androidx.appcompat.content.res.AppCompatResources

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.velmeria.vault.mobile.limited.R

import velmeria.vault.mobile.util.DpUtil

class BottomSheetShowListener(
    private val dialog: BindingDialogFragment.FilterDialog,
    private val fragment: BindingDialogFragment<*>,
) : DialogInterface.OnShowListener {

    override fun onShow(dialogInterface: DialogInterface?) {
        val margin = DpUtil.dpToPx(8)
        val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.let {
            it.background =
                AppCompatResources.getDrawable(fragment.requireContext(), R.drawable.common_filter_bg)
            // The height comes from the system display metrics, so it is the full screen height
            // less the margin, not the height of the dialog's window.
            it.layoutParams.height =
                Resources.getSystem().displayMetrics.heightPixels - margin
            val behavior = BottomSheetBehavior.from<View>(it)
            fragment.setupBehavior(behavior)
        }
    }

}
