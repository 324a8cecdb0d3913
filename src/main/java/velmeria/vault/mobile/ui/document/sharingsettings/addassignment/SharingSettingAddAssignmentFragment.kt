/*
 * Shows the screen for adding a sharing assignment, where the user picks a role and a participant
 * and then confirms. Clicks are sent to a SharingSettingViewModel as events rather than handled
 * here. The view model's states LiveData refreshes the role text, participant text and button
 * enabled flag. Its effects flow is collected and turned into navigation, snackbars, and a return
 * to the previous screen after a successful add. All listeners and observers are set up in
 * onAppInitialized.
 */
package velmeria.vault.mobile.ui.document.sharingsettings.addassignment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import velmeria.vault.mobile.util.viewBinding
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingEffect
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingEffects.AddSucceededEffect
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingEffects.OpenSelectParticipantsEffect
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingEffects.OpenSelectRoleEffect
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingEffects.ShowErrorEffect
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingViewModel
import velmeria.vault.mobile.ui.error.showSnackbarError
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.util.navigateSafely
import velmeria.vault.mobile.util.showSnackbarSuccess

/**
 * Fragment to handle add permission assignment
 */
class SharingSettingAddAssignmentFragment(viewModelFactory: ViewModelProvider.Factory? = null) :
    AppStateFragment(R.layout.layout_sharing_setting_add_assignemnt_fragment) {

    private val binding by viewBinding(BindingFactory)

    /**
     * Lazy, so the controller is looked up on first use, which happens while collected effects are
     * handled.
     */
    private val navController: NavController by lazy { findNavController() }

    /**
     * The optional constructor factory is null by default. It is passed along with
     * ViewModelFactory as the initializer, and the view model is tied to the
     * sharing_setting_list_graph navigation graph rather than to this fragment.
     */
    private val sharingSettingViewModel: SharingSettingViewModel by createNavGraphViewModel(
        viewModelFactory,
        R.id.sharing_setting_list_graph,
        initializer = ViewModelFactory,
    )

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        requireActivity().setTitle(R.string.document_sharing_settings_add_assignment_title)
        binding.selectRole.setOnClickListener { sharingSettingViewModel.onEvent(SelectRoleClickEvent) }
        binding.selectParticipant.setOnClickListener { sharingSettingViewModel.onEvent(SelectParticipantClickEvent) }
        binding.addAssignment.setOnClickListener { sharingSettingViewModel.onEvent(AddAssignmentClickEvent) }
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. Only the
        // role text gets styled formatting, while the participant name is set as plain text.
        sharingSettingViewModel.states.observe(viewLifecycleOwner) { state ->
            bindText(binding.selectRole, state.roleName, state.roleClickable, state.roleDescription)
            binding.selectParticipant.text = state.participantName
            binding.addAssignment.isEnabled = state.addAssignmentEnabled
        }
        // Collection runs in the view's lifecycle scope, so it is cancelled together with the
        // view.
        viewLifecycleOwner.lifecycleScope.launch {
            sharingSettingViewModel.effects.collect(EffectCollector(this@SharingSettingAddAssignmentFragment))
        }
    }

    /**
     * Creates a [SpannableString] with the given font size and font color applied to the whole text.
     *
     * @param text text to style
     * @param textColorResId text color resource id
     * @param textSizeResId text size resource id
     * @return a styled text.
     */
    fun createStyledText(
        text: String,
        @ColorRes textColorResId: Int,
        @DimenRes textSizeResId: Int,
    ): SpannableString {
        val textColor = ContextCompat.getColor(requireContext(), textColorResId)
        // The dimension is converted to whole pixels, which is what AbsoluteSizeSpan expects by
        // default.
        val textSize = resources.getDimensionPixelSize(textSizeResId)
        val spannedText = SpannableString(text)

        // Add spans to the SpannableString
        spannedText.setSpan(
            AbsoluteSizeSpan(textSize),
            0,
            text.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannedText.setSpan(
            ForegroundColorSpan(textColor),
            0,
            text.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannedText
    }

    /**
     * Puts the role name and optional description on the view and sets whether the view is
     * clickable.
     */
    fun bindText(
        textView: TextView,
        text: String,
        clickable: Boolean,
        description: String?
    ) {

        // Without a description, a single line in the normal size is shown, in the primary colour
        // when clickable and in the variant colour when not. With one, the name is shown in the
        // smaller sub size and variant colour above the description. For example, "Editor" and
        // "Can edit" become "Editor", a blank line, then "Can edit".
        textView.text = if (description.isNullOrEmpty()) {
            createStyledText(
                text,
                if (clickable) R.color.textColorPrimary else R.color.textColorPrimaryVariant,
                R.dimen.document_sharing_setting_add_assignment_text_size
            )
        } else {
            // concat primary and secondary Text
            TextUtils.concat(
                createStyledText(
                    text,
                    R.color.textColorPrimaryVariant,
                    R.dimen.document_sharing_setting_add_assignment_text_sub_size
                ),
                "\n\n",
                createStyledText(
                    description,
                    R.color.textColorPrimary,
                    R.dimen.document_sharing_setting_add_assignment_text_size
                )
            )

        }
        // Clickability comes from the state, so the click listener only fires while the role can
        // be chosen.
        textView.isClickable = clickable
    }

    /**
     * Turns each effect from the view model into a UI action on the given fragment.
     */
    private class EffectCollector(
        private val fragment: SharingSettingAddAssignmentFragment
    ) : FlowCollector<SharingSettingEffect> {
        override suspend fun emit(value: SharingSettingEffect) {
            when (value) {
                is ShowErrorEffect -> {
                    val activity = fragment.requireActivity()
                    // The error snackbar is given the effect's text, with null passed as the first
                    // argument.
                    activity.showSnackbarError(null, value.text)
                }
                is OpenSelectRoleEffect ->
                    fragment.navController.navigateSafely(ActionOnlyNavDirections(R.id.openSelectRoleFragment))

                is OpenSelectParticipantsEffect ->
                    fragment.navController.navigateSafely(ActionOnlyNavDirections(R.id.openSelectParticipantsFragment))

                is AddSucceededEffect -> {
                    val activity = fragment.requireActivity()
                    activity.showSnackbarSuccess(
                        R.string.document_sharing_settings_add_assignment_add_success,
                        R.drawable.ic_checkbox_selected_green
                    )
                    // The back stack is popped only after the success snackbar has been requested,
                    // so the user leaves this screen once the assignment has been added.
                    fragment.navController.popBackStack()
                }
                else -> Unit
            }
        }
    }
}
