/*
 * A DialogFragment base whose dialog is a bottom sheet and whose content is the view binding made
 * by the constructor's inflate function. onCreateView stores the binding and onDestroyView clears
 * it, so reading binding outside that span throws.
 */
package velmeria.vault.mobile.ui.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A dialog fragment shown as a near full-height bottom sheet, its view made by [inflate]. */
abstract class BindingDialogFragment<VB : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : DialogFragment() {
    private var viewBinding: VB? = null

    /** Valid between onCreateView and onDestroyView. */
    val binding: VB get() = viewBinding!!

    /**
     * Passes the dialog and this fragment to a BottomSheetShowListener, set as the show listener
     * so it runs when the sheet appears.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        FilterDialog(requireContext()).apply { setOnShowListener(BottomSheetShowListener(this, this@BindingDialogFragment)) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflate(inflater, container, false).also { viewBinding = it }.root

    /**
     * Drops the fragment's reference to the destroyed view, which matters while the fragment
     * itself outlives its view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    /** The sheet opens fully expanded. */
    fun setupBehavior(behavior: BottomSheetBehavior<View>) {
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * A plain BottomSheetDialog subclass, used as the dialog type for these fragments.
     */
    class FilterDialog(context: Context) : BottomSheetDialog(context)
}
