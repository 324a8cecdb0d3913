/*
 * Shows one workflow task's details and its documents, and lets the user accept the task, undo the
 * acceptance, open or reorder documents, and move on to completing it. User actions go to the
 * shared TaskCompletionViewModel as events. The fragment reacts in two ways: render redraws the
 * screen from each TaskDetailState, and handleEffect runs one-off TaskDetailEffects such as
 * navigation and snackbars. The document adapter, the drag helper and the job that collects
 * documents are fragment state that render rebuilds or cancels as the task moves from available to
 * accepted.
 */
package velmeria.vault.mobile.ui.workflowtask.completion.detail

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.transition.MaterialFadeThrough
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import velmeria.vault.mobile.coredataapi.document.VaultDocument
import velmeria.vault.mobile.databinding.TaskDetailsFragmentBinding
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.error.showSnackbarError
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.ui.util.openInBrowser
import velmeria.vault.mobile.ui.workflowtask.completion.TaskCompletionViewModel
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskAvailable
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskCompletionEvent
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskCompletionScreen
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskContent
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskDetailEffect
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskDetailEvent
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskDetailState
import velmeria.vault.mobile.util.addThinDivider
import velmeria.vault.mobile.util.iconDrawable
import velmeria.vault.mobile.util.safeNavigate
import velmeria.vault.mobile.util.setIcon
import velmeria.vault.mobile.util.show
import velmeria.vault.mobile.util.viewBinding

class TaskDetailFragment(
    viewModelFactory: ViewModelProvider.Factory? = null
) :
    AppStateFragment(R.layout.task_details_fragment, viewModelFactory) {

    /**
     * Holds the navigation arguments; only taskId is read, and it goes into the ViewModel's
     * creation bundle.
     */
    private val args: TaskDetailFragmentArgs by navArgs()
    private val binding by viewBinding(TaskDetailsFragmentBinding::bind)
    /**
     * The ViewModel is requested against the R.id.task_detail_graph destination and is created
     * with a bundle carrying taskId. Its factory lambda builds a TaskCompletionViewModel from the
     * provided handle and this fragment.
     */
    private val viewModel: TaskCompletionViewModel by createNavGraphViewModel(
        viewModelFactory,
        R.id.task_detail_graph,
        { Bundle().apply { putString("taskId", args.taskId) } }
    ) { TaskCompletionViewModel(it, this) }

    /**
     * Assigned in onAppInitialized before the state observer is attached, so render never reads it
     * uninitialised.
     */
    private lateinit var taskDocumentAdapter: TaskDocumentAdapter
    /**
     * Created once, on the first attachDragHelper call, and then only attached or detached; it
     * stays bound to the adapter passed on that first call.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Collects TaskAvailable.documents into the adapter; it is cancelled before any new collection
     * and whenever an accepted state is rendered, so a late emission cannot overwrite the accepted
     * list.
     */
    private var documentsJob: Job? = null

    override fun setupToolbar(toolbarOperator: ToolbarOperator) {
        super.updateToolbar(toolbarOperator)
        // Sets the toolbar title to the task details string.
        toolbarOperator.setTitle(requireContext().getString(R.string.task_details), null)
    }

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        val requireContext = requireContext()

        // Unsupported documents only get a short warning snackbar and no event, so the ViewModel
        // never receives a click for them.
        val itemClickListener: (VaultDocument<*>) -> Unit = { item ->
            if (item.isUnsupported) {
                requireActivity().show(view) {
                    val snackbar = Snackbar.make(
                        this,
                        context.getString(R.string.binder_unsupported),
                        Snackbar.LENGTH_SHORT
                    )
                    snackbar.setIcon(snackbar.iconDrawable(R.drawable.ic_task_warning))
                    snackbar
                }
            } else {
                viewModel.dispatch(TaskDetailEvent.DocumentClicked(item.document))
            }
        }
        val removeClickListener = { document: DocumentItem.Document ->
            viewModel.dispatch(TaskCompletionEvent.DocumentRemoved(document))
        }

        taskDocumentAdapter = TaskDocumentAdapter(requireContext, itemClickListener, removeClickListener)
        // Reordering from the drag helper reaches the ViewModel as DocumentsMoved, with the value
        // the adapter passes to onMoved.
        taskDocumentAdapter.onMoved = { viewModel.dispatch(TaskCompletionEvent.DocumentsMoved(it)) }
        binding.taskDetailsDocumentList.run {
            layoutManager = LinearLayoutManager(context)
            adapter = taskDocumentAdapter
            addThinDivider(R.drawable.divider_gray_thin)
        }

        // The complete button starts disabled; render is what enables it, and only for accepted
        // tasks whose enabled() is true.
        binding.taskDetailsComplete.setupButton {
            hideLoading()
            setButtonText(context.getString(R.string.complete))
            isEnabled = false
            isPrimary = true
            setAsyncOnClickListener { viewModel.dispatch(TaskCompletionEvent.CompleteClicked) }
        }

        // The state observer is bound to the view lifecycle, so render stops when the view is
        // destroyed and starts again with the latest state when a new view is created.
        viewModel.uiState().observe(viewLifecycleOwner, ::render)
        // flowWithLifecycle collects only while the view is at least STARTED, and filterIsInstance
        // drops effects of other types that this shared ViewModel may emit. The launchIn scope
        // ends the collection when the view is destroyed.
        val effectFlow = viewModel.effects
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .filterIsInstance<TaskDetailEffect>()
        effectFlow.onEach(::handleEffect).launchIn(viewLifecycleOwner.lifecycleScope)

        // Sent last, after the adapter, the buttons and the state observer are in place.
        viewModel.dispatch(TaskCompletionEvent.ScreenShown(TaskCompletionScreen.TASK_DETAILS))
    }

    private fun handleEffect(effect: TaskDetailEffect) {
        when (effect) {
            is TaskDetailEffect.ShowError -> {
                // The snackbar appears only when the effect carries an error, but the navigation
                // back to the task list happens either way.
                effect.error?.let { requireActivity().showSnackbarError(view, it) }
                NavHostFragment.findNavController(this).safeNavigate(
                    R.id.workflowTaskListFragment
                )
            }
            is TaskDetailEffect.OpenDocument -> {
                // Clearing the exit transition lets the document viewer open without the
                // fade-through that NavigateToCompleteTask may have set earlier.
                exitTransition = null
                val navDirections = TaskDetailFragmentDirections.viewDocumentTaskCompletion(
                    effect.documentVersionId.toString(),
                    effect.isPlaceholder
                )
                NavHostFragment.findNavController(this)
                    .safeNavigate(navDirections)
            }
            TaskDetailEffect.NavigateToCompleteTask -> {
                // The complete button is passed as a shared element under the
                // task_completion_transition name, so it animates into the completion screen while
                // this one fades through.
                exitTransition = MaterialFadeThrough()
                val extras = FragmentNavigatorExtras(
                    binding.taskDetailsComplete to getString(R.string.task_completion_transition)
                )
                NavHostFragment.findNavController(this)
                    .safeNavigate(
                        TaskDetailFragmentDirections.completeTaskFromDetails(),
                        extras
                    )
            }
            TaskDetailEffect.AcceptedToast -> {
                showSnackbar(R.string.accept_task_toast_message)
            }
            TaskDetailEffect.UndoAcceptedToast -> {
                showSnackbar(R.string.undo_acceptance_toast_message)
            }
            is TaskDetailEffect.OpenInBrowser -> openInBrowser(effect.url, null)
        }
    }

    private fun render(state: TaskDetailState) {
        // Submitting counts as loading, so the loading view replaces the whole UI group while a
        // completion is in flight.
        val isLoading = state is TaskDetailState.Loading || state is TaskContent.Submitting
        binding.taskDetailsLoading.isVisible = isLoading
        binding.taskDetailsUiGroup.isVisible = !isLoading

        when {
            // States other than non-submitting TaskContent only toggle the loading views above and
            // leave the rest of the screen as it was.
            state is TaskContent && state != TaskContent.Submitting -> {
                val content: TaskContent = state
                val documentAdapter = taskDocumentAdapter
                when {
                    content is TaskAvailable -> {
                        binding.taskDetailsCard.run {
                            workflowTask = content.workflowTask
                            truncate = false
                        }

                        // Before acceptance this button accepts the task, and it is enabled
                        // according to content.enabled.
                        binding.taskDetailsAcceptAction.setupButton {
                            hideLoading()
                            setButtonText(context.getString(R.string.accept_task))
                            isEnabled = content.enabled
                            isPrimary = true
                            setAsyncOnClickListener { viewModel.dispatch(TaskCompletionEvent.AcceptClicked) }
                        }

                        binding.taskDetailsDocumentList.suppressLayout(false)
                        // The document list arrives as a flow. collectLatest keeps the adapter in
                        // step with each emitted list until the next render cancels it.
                        documentsJob?.cancel()
                        documentsJob = viewLifecycleOwner.lifecycleScope.launch {
                            content.documents.collectLatest { documentAdapter.submitList(it) }
                        }
                        // Passing false detaches the helper, so documents cannot be dragged before
                        // the task is accepted.
                        attachDragHelper(documentAdapter, false)
                        binding.taskDetailsDocumentsRemaining.isVisible = false
                        binding.taskDetailsRuInstructions.isVisible = false
                        // An available task cannot be completed yet, so the complete action stays
                        // off whatever it was before.
                        binding.taskDetailsComplete.setActionEnabled(false)
                    }
                    content is TaskContent.AcceptedTask -> {
                        binding.taskDetailsCard.run {
                            workflowTask = content.workflowTask()
                            truncate = false
                        }
                        // From here on the list comes from the accepted content, so the flow
                        // collection started for TaskAvailable must stop.
                        documentsJob?.cancel()
                        binding.taskDetailsComplete.setActionEnabled(content.enabled())
                        when (content) {
                            is TaskContent.RuTask -> {
                                binding.taskDetailsComplete.setupButton {
                                    setButtonText(context.getString(R.string.sign_for_read_and_understood))
                                }

                                // RU tasks hand documents to submitDocuments rather than
                                // submitList, and no drag helper is attached or detached in this
                                // branch.
                                documentAdapter.submitDocuments(content.documents)
                                // For RU tasks the counter shows the tracker's reviewed count
                                // against its total.
                                showDocumentsRemaining(content, content.tracker)
                                // The instructions are shown only when ruRequired is false.
                                binding.taskDetailsRuInstructions.isVisible = content.ruRequired.not()
                            }
                            is TaskContent.DocumentTask -> {
                                // When canUndo is false the accept button keeps whatever setup an
                                // earlier render gave it.
                                if (content.canUndo) {
                                    binding.taskDetailsAcceptAction.setupButton {
                                        hideLoading()
                                        setButtonText(context.getString(R.string.undo_acceptance))
                                        isEnabled = true
                                        isPrimary = false
                                        setAsyncOnClickListener {
                                            viewModel.dispatch(
                                                TaskCompletionEvent.UndoClicked
                                            )
                                        }
                                    }
                                }

                                // Builds the list as the documents followed, only when verdicts
                                // exist, by a subtitle and the verdicts. For example, 3 documents
                                // and 2 verdicts give 6 rows: 3 documents, the subtitle, then 2
                                // verdicts. With no verdicts only the 3 documents appear and no
                                // header is shown.
                                val documents = mutableListOf<DocumentItem>()
                                // The subtitle text depends on isTaskLevel: one string for
                                // task-level verdicts and another for the rest.
                                val verdictsHeader = if (content.isTaskLevel) {
                                    requireContext().getString(R.string.subtitle_verdict_not_applied)
                                } else {
                                    requireContext().getString(R.string.subtitle_no_verdict_required)
                                }

                                documents.addAll(content.documents)
                                if (content.verdicts.isNotEmpty()) {
                                    documents.add(DocumentItem.Subtitle(verdictsHeader))
                                    documents.addAll(content.verdicts)
                                }

                                documentAdapter.submitList(documents)
                                attachDragHelper(documentAdapter, content.attachDrag)
                                // With no tracker the counter is left in its previous visibility,
                                // not hidden.
                                content.tracker?.let { showDocumentsRemaining(content, it) }
                                binding.taskDetailsRuInstructions.isVisible = false
                            }
                        }
                    }
                }
            }
        }
    }

    private fun attachDragHelper(taskDocumentAdapter: TaskDocumentAdapter, attach: Boolean) {
        // Attaching to null detaches the helper, so one shared instance handles both enabling and
        // disabling drag.
        val recyclerView = if (attach) binding.taskDetailsDocumentList else null
        itemTouchHelper = itemTouchHelper ?: ItemTouchHelper(DocumentDragCallback(taskDocumentAdapter))
        itemTouchHelper?.attachToRecyclerView(recyclerView)
    }

    private fun showDocumentsRemaining(
        content: TaskContent.AcceptedTask,
        tracker: DocumentTaskTracker
    ) {
        // This when is an expression with no else branch, so RuTask and DocumentTask must be the
        // only kinds of AcceptedTask. A new subtype would not compile here until it is handled.
        val messageRes = when (content) {
            is TaskContent.RuTask -> R.string.x_of_y_documents_reviewed
            is TaskContent.DocumentTask -> R.string.x_of_y_document_tasks_remaining
        }

        val current = when (content) {
            is TaskContent.RuTask -> tracker.reviewed
            is TaskContent.DocumentTask -> tracker.remaining
        }

        binding.taskDetailsDocumentsRemaining.run {
            // The format gets the current count and the total. For example, reviewed 2 with total
            // 5 fills the RU string as 2 and 5, while a DocumentTask fills it with its remaining
            // count instead.
            text = requireContext().getString(messageRes, current, tracker.total)
            visibility = View.VISIBLE
        }
    }

    private fun showSnackbar(messageRes: Int) {
        // Does nothing once the view is gone, so an effect that arrives late cannot crash on a
        // missing view.
        view?.let { view ->
            val snackbarText = view.resources.getText(messageRes)
            Snackbar.make(view, snackbarText, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Set up a menu for this Fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the framework never calls onCreateOptionsMenu or onOptionsItemSelected
        // below, and the info item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        menuInflater.inflate(R.menu.task_detail_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.info -> {
                // If the fragment is detached there is no context for the dialog, so the selection
                // is reported as not handled.
                val context = context ?: return false
                // Only the negative button sends an event, OpenInBrowserClicked; the positive "no
                // thanks" button just closes the dialog.
                AlertDialog.Builder(context)
                    .setTitle(R.string.task_detail_open_in_browser)
                    .setNegativeButton(R.string.open_in_browser) { _, _ ->
                        viewModel.dispatch(TaskCompletionEvent.OpenInBrowserClicked)
                    }
                    .setPositiveButton(
                        R.string.no_thanks
                    ) { _, _ -> }
                    .show()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
