/*
 * Shows the completion form held by the task graph's shared view model and sends each user input
 * back to it as a TaskEvent. onAppInitialized wires the verdict selector, the signature button and
 * the submit button to dispatch. It then observes the form LiveData into render, collects the
 * effects flow into handleEffect, and last dispatches ScreenShown, which makes the view model load
 * the form. render rebuilds the reason and comment fields only when the chosen verdict's key
 * changes, so the fields are not rebuilt on every form update. submit validates the fields on
 * screen, then waits for a Completed or ShowError effect.
 */
package velmeria.vault.mobile.ui.workflowtask.completion

import android.os.Bundle
import android.view.View
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import velmeria.vault.mobile.common.util.KeyLabel
import velmeria.vault.mobile.databinding.TaskCompletionFragmentBinding
import velmeria.vault.mobile.navigation.NavigationConfig
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.error.showSnackbarError
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.ui.util.toDisplayString
import velmeria.vault.mobile.ui.workflowtask.completion.TaskCompletionViewModel.Companion.REASON
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.CompletionForm
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskCompletionEffect
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskCompletionEvent
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskCompletionScreen
import velmeria.vault.mobile.ui.workflowtask.view.TaskVerdictCommentView
import velmeria.vault.mobile.util.viewBinding
import java.time.LocalDate

/**
 * Completes the task of task_detail_graph, on the graph's view model: a verdict of the task's, its
 * reason and comments, and an e-signature when the verdict needs one.
 */
class TaskCompletionFragment(viewModelFactory: ViewModelProvider.Factory? = null) :
    AppStateFragment(R.layout.task_completion_fragment, viewModelFactory) {
    private val binding by viewBinding(TaskCompletionFragmentBinding::bind)
    /**
     * Scoped to task_detail_graph, so this screen and the detail screen get one instance, and its
     * loaded form outlives this fragment's view.
     */
    private val viewModel: TaskCompletionViewModel by createNavGraphViewModel(viewModelFactory, R.id.task_detail_graph) { TaskCompletionViewModel(it, this) }

    /** The verdicts show, and the fields of this verdict. */
    private var verdictsShown = false
    private var shownVerdict: String? = null

    override fun getNavigationOptions() = NavigationConfig.NavigationOptions.OFF_ITEM

    override fun setupToolbar(toolbarOperator: ToolbarOperator) = toolbarOperator.setTitle(getString(R.string.complete))

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        // Reset because a new view can be built while the view model and its form survive; without
        // this, the new verdict selector would never get its verdicts.
        verdictsShown = false
        binding.verdictSelector.setEventHandler(viewModel::dispatch)
        binding.eSignature.binding.applySignatureButton.setOnClickListener {
            // Does nothing until the form has loaded; the signing result comes back as a Signed
            // event carrying the token.
            viewModel.completion.value?.let { form ->
                binding.eSignature.onApplySignature(form.eSignature) { viewModel.dispatch(TaskCompletionEvent.Signed(it)) }
            }
        }
        binding.submit.setAsyncOnClickListener(::submit)
        viewModel.completion.observe(viewLifecycleOwner, ::render)
        // flowWithLifecycle collects only while the view is at least STARTED, and the unlimited
        // channel holds effects meanwhile; the filter drops any TaskDetailEffect it receives,
        // since the channel is shared with the detail screen.
        viewModel.effects.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .filterIsInstance<TaskCompletionEffect>()
            .onEach(::handleEffect)
            .launchIn(viewLifecycleOwner.lifecycleScope)
        // Dispatched after the observers are set up; the view model ignores it once a form is
        // already loaded.
        viewModel.dispatch(TaskCompletionEvent.ScreenShown(TaskCompletionScreen.TASK_COMPLETION))
    }

    private fun render(form: CompletionForm) {
        // The first render of a view fills the selector and preselects a verdict kept from before;
        // later renders rebuild fields only on a verdict change, so a ValueSaved update, which
        // keeps the key, leaves the fields as they are.
        if (!verdictsShown) {
            verdictsShown = true
            binding.verdictSelector.setVerdicts(form.detail.verdicts.map { KeyLabel(it.key, it.label) }, form.verdict?.key)
            showFields(form)
        } else if (form.verdict?.key != shownVerdict) {
            showFields(form)
        }
        // The signature block shows only for a verdict that needs one; the signed view inside
        // appears once a token is held, and choosing another verdict clears the token and hides it
        // again.
        binding.eSignature.isVisible = form.verdict?.eSignature == true
        binding.eSignature.binding.signatureView.run {
            isVisible = form.token != null
            name = form.eSignature.signer
            username = form.eSignature.email
            date = LocalDate.now().toDisplayString()
        }
    }

    /** The chosen verdict's reasons and comments, with the values given so far. */
    private fun showFields(form: CompletionForm) {
        val verdict = form.verdict
        // Recorded before the fields are built, so render's next comparison matches what is shown.
        shownVerdict = verdict?.key
        binding.reason.run {
            // Hidden when the verdict has no reasons; submit then skips its validation.
            isVisible = verdict?.reasons.orEmpty().isNotEmpty()
            reasonKey = REASON
            configure(verdict?.reasons.orEmpty().map { KeyLabel(it.key, it.value) }) { value, _ ->
                viewModel.dispatch(TaskCompletionEvent.ValueSaved(REASON, value))
            }
            // Puts back values saved earlier, for example after the view was rebuilt.
            setVerdictValues(form.values)
        }
        // Comment views are rebuilt from scratch, one per comment key, and each saves its value
        // under its own key.
        binding.comments.removeAllViews()
        verdict?.comments?.forEach { (key, comment) ->
            binding.comments.addView(TaskVerdictCommentView(requireContext()).apply {
                configure(key to comment) { value, _ -> viewModel.dispatch(TaskCompletionEvent.ValueSaved(key, value)) }
                setVerdictValues(form.values)
            })
        }
    }

    private fun submit() {
        // toList runs validate on every comment view before the check, so each one shows its own
        // error instead of stopping at the first failure.
        val comments = binding.comments.children.filterIsInstance<TaskVerdictCommentView>().map { it.validate() }.toList()
        if (comments.all { it } && (!binding.reason.isVisible || binding.reason.validate())) {
            binding.submit.showLoading()
            viewModel.dispatch(TaskCompletionEvent.Submit)
        }
    }

    private fun handleEffect(effect: TaskCompletionEffect) {
        // The button's spinner is cleared on any effect, success or error.
        binding.submit.hideLoading()
        when (effect) {
            // Pops the whole task graph inclusive, leaving the task detail along with this screen.
            TaskCompletionEffect.Completed -> findNavController().popBackStack(R.id.task_detail_graph, true)
            is TaskCompletionEffect.ShowError -> requireActivity().showSnackbarError(view, effect.error)
        }
    }
}
