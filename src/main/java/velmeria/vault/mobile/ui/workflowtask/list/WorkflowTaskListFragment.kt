/*
 * Shows a vault's workflow tasks as paged lists: a single list, plus two tabbed lists (mobile and
 * all) whose tab bar is visible only while a filter is applied. The view model is built from the
 * task, user and vault repositories, a stored filter flow and a flow that says whether the task
 * list feature is enabled. onAppInitialized connects paging data, load-state listeners, error
 * LiveData and view-model state to the views. Refresh requests and filter choices are dispatched
 * to the view model. Task taps go to the browser, the app page graph or the task screen, depending
 * on the kind of task.
 */
package velmeria.vault.mobile.ui.workflowtask.list

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.appContainer
import com.velmeria.vault.mobile.limited.R
import flowutil.preparedFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import task.TaskListFeature
import task.WorkflowTask
import velmeria.vault.mobile.coreutil.featuregate.VaultFeature
import velmeria.vault.mobile.databinding.WorkflowTaskListFragmentBinding
import velmeria.vault.mobile.navigation.NavigationConfig
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.ui.createVaultViewModel
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.ui.util.OpenInBrowserUserPreferenceKey
import velmeria.vault.mobile.ui.util.openInBrowser
import velmeria.vault.mobile.ui.util.recyclerview.addLoadStateChangedListener
import velmeria.vault.mobile.util.navigateSafely
import velmeria.vault.mobile.util.navigateToGraph
import velmeria.vault.mobile.util.requireVaultContainer
import velmeria.vault.mobile.util.viewBinding

/**
 * Shows the list of Workflow Tasks.
 */
class WorkflowTaskListFragment(
        vmFactoryProducer: ViewModelProvider.Factory? = null
) : AppStateFragment(
        R.layout.workflow_task_list_fragment,
        vmFactoryProducer
), TaskListActions {

    private val binding by viewBinding(WorkflowTaskListFragmentBinding::bind)
    /**
     * The factory lambda runs only when the lazy view model is first read, so the filter and
     * feature flows are created at that point and not when the fragment is constructed.
     */
    private val viewModelLazy = createVaultViewModel<WorkflowTaskListViewModel>(vmFactoryProducer) { _ ->
        val filterStateFlow = TaskListStoredPreference(this).filterFlow()
        val feature = TaskListFeature
        val vaultContainer = this@WorkflowTaskListFragment.requireVaultContainer()
        val appFeatureRepository = appContainer(this@WorkflowTaskListFragment).appFeatureRepository()
        val vaultFeatureRepository = vaultContainer.vaultFeatureRepository()
        // The feature is enabled only when every repository reports it enabled
        val enabledFlows = ArrayList<Flow<Boolean?>>()
        enabledFlows.add(appFeatureRepository.isEnabledFlow(feature))
        // isEnabled is read once and wrapped in flowOf, so this entry is a fixed snapshot and does
        // not follow later changes in the vault repository.
        enabledFlows.add(flowOf(vaultFeatureRepository.isEnabled(feature)))
        // Casting to Any lets the is-check compile for an object of any type; the third flow is
        // added only when the feature implements VaultFeature.
        val vaultFeature = feature as Any
        if (vaultFeature is VaultFeature) {
            enabledFlows.add(vaultFeatureRepository.enabledFlow(vaultFeature))
        }
        // combine emits only after every flow has emitted at least once, and a null value counts
        // as disabled, so [true, null] gives false and [true, true] gives true.
        val featureEnabledFlow = combine(*enabledFlows.toList().toTypedArray()) { values ->
            values.all { it == true }
        }
        WorkflowTaskListViewModelImpl(
                workflowTaskRepository(),
                userRepository(),
                vaultRepository(),
                filterStateFlow,
                featureEnabledFlow
        )
    }

    private val viewModel
        get() = viewModelLazy.value

    /**
     * Assigned in onAppInitialized; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var workflowTaskListAdapter: WorkflowTaskListAdapter

    override fun setupToolbar(toolbarOperator: ToolbarOperator) {
        runWhenInitialized {
            toolbarOperator.setTitle(getString(R.string.workflow_task_list_title))
        }
    }

    override fun getNavigationOptions(): NavigationConfig.NavigationOptions {
        return NavigationConfig.NavigationOptions(
                includeMenuButton = true,
        )
    }

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        val navController = findNavController()

        // The click handler reads filterState when it is clicked, so it opens the filter URL that
        // is current at that moment.
        workflowTaskListAdapter = WorkflowTaskListAdapter(context, navController) {
            openInBrowser(
                    this,
                    viewModel.filterState.value.url,
                    OpenInBrowserUserPreferenceKey.ALWAYS_OPEN_IN_BROWSER_TASK,
                    appContainer(this).userPreferences(),
            )
        }

        binding.apply {
            taskRecyclerView.layoutManager = LinearLayoutManager(context)
            taskRecyclerView.adapter = workflowTaskListAdapter.concatAdapter
            // The pool keeps at most one spare count-info view and ten spare card views for reuse.
            taskRecyclerView.recycledViewPool.apply {
                setMaxRecycledViews(R.layout.task_list_count_info_item, 1)
                setMaxRecycledViews(R.layout.task_detail_card_view, 10)
            }
            // The filter state is read only once, here, so the single list's data and
            // swipe-to-refresh are wired only if no filter was applied when the view was created.
            if (viewModel.filterState.value.isApplied.not()) {
                viewModel.taskListFlow().flowWithLifecycle(lifecycle).onEach {
                    workflowTaskListAdapter.submitData(it)
                }.launchIn(viewLifecycleOwner.lifecycleScope)
                // Each load-state change stops the swipe spinner, so it does not keep spinning
                // after a refresh ends.
                workflowTaskListAdapter.pagingAdapter.addLoadStateChangedListener {
                    taskSwipeLayout.isRefreshing = false
                }
                // Trigger scenario on user swipe down to refresh
                taskSwipeLayout.setOnRefreshListener(fun() {
                    onRefresh()
                })
            }
            // An error also stops the spinner, because a failed load might not end the refresh in
            // any other way.
            viewModel.errorFlow.observe(viewLifecycleOwner) {
                taskSwipeLayout.isRefreshing = false
            }
            viewModel.state.flowWithLifecycle(viewLifecycleOwner.lifecycle).onEach {
                // On Loaded, only the adapters in use are refreshed: both tab adapters when a
                // filter is applied, otherwise the single list adapter.
                if (it == TaskListState.Loaded) {
                    if (viewModel.filterState.value.isApplied) {
                        allTabContent.pagingAdapter.refresh()
                        mobileTabContent.pagingAdapter.refresh()
                    } else {
                        workflowTaskListAdapter.pagingAdapter.refresh()
                    }
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)
            tabLayout.initTabs()
            mobileTabContent.apply {
                setup(TaskTabViewType.Mobile, this@WorkflowTaskListFragment)
                visibility = View.VISIBLE
                // Tab titles show the adapter's current item count, so a mobile list with 3 items
                // titles tab 0 with the count 3.
                pagingAdapter.addLoadStateChangedListener {
                    tabLayout.setTabTitle(
                            getString(R.string.notification_tab_mobile, pagingAdapter.itemCount.toString()), 0)
                }
            }
            allTabContent.apply {
                setup(TaskTabViewType.All, this@WorkflowTaskListFragment)
                visibility = View.GONE

                pagingAdapter.addLoadStateChangedListener {
                    tabLayout.setTabTitle(
                            getString(R.string.notification_tab_all, pagingAdapter.itemCount.toString()), 1)
                }
            }
            tabLayout.apply {
                // Both tabs start with a count of "0" until their first load-state change sets the
                // real counts.
                val notificationTitleFormat = getString(R.string.notification_tab_mobile, "0")
                setTabTitle(notificationTitleFormat, 0)

                val notificationTitleFormatEn = getString(R.string.notification_tab_all, "0")
                setTabTitle(notificationTitleFormatEn, 1)

                // Tab 0 shows the mobile list and tab 1 shows the all list, matching the starting
                // visibility set above.
                setTabSelectedHandler { position ->
                    mobileTabContent.isVisible = position == 0
                    allTabContent.isVisible = position == 1
                }
            }

            menuButton.setOnClickListener { showFilterDialog() }

            // Both tab lists receive data whether or not a filter is applied; only their
            // visibility and the tab bar depend on the filter.
            preparedFlow(viewModel.taskListFlow().flowWithLifecycle(lifecycle)).onEach {
                allTabContent.pagingAdapter.submitData(it)
            }.launchIn(viewLifecycleOwner.lifecycleScope)

            preparedFlow(viewModel.mobileTaskListFlow().flowWithLifecycle(lifecycle)).onEach {
                mobileTabContent.pagingAdapter.submitData(it)
            }.launchIn(viewLifecycleOwner.lifecycleScope)

            // The empty view is visible only while errorFlow holds a non-null value.
            viewModel.errorFlow.map { it != null }.observe(viewLifecycleOwner) { hasError ->
                taskRecyclerViewEmpty.isVisible = hasError
            }

            // The message is the error's toString, or an empty string when there is no error, so
            // the text is cleared once the error goes away.
            viewModel.errorFlow.map { it?.toString().orEmpty() }.observe(viewLifecycleOwner) { message ->
                taskRecyclerViewEmptyText.text = message
            }

            viewLifecycleOwner.lifecycleScope.launch {
                // Collection is tied to the view's lifecycle scope, so it stops when the view is
                // destroyed.
                viewModel.filterState.collect { tabLayout.isVisible = it.isApplied }
            }
        }
    }

    private fun showFilterDialog() {
        // The chosen filter goes back to the view model as a FilterChanged action; observeAndShow
        // is given the view lifecycle LiveData rather than a single owner.
        WorkflowTaskListFilterDialog(
                requireContext(),
                this,
                requireVaultContainer()
        ) { filter ->
            viewModel.dispatch(TaskListState.FilterChanged(filter))
        }.observeAndShow(viewLifecycleOwnerLiveData)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment would not take part in the options menu, so
        // onCreateOptionsMenu and onOptionsItemSelected would not be called.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        runWhenInitialized {
            // The filter item is added only when no filter is applied; menuButton opens the same
            // dialog in every state.
            if (viewModel.filterState.value.isApplied.not()) {
                inflater.inflate(R.menu.common_filter_menu, menu)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.filter -> {
                showFilterDialog()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Called by swipe-to-refresh and through TaskListActions; the reload happens in the view
     * model, and the adapters refresh when the state becomes Loaded.
     */
    override fun onRefresh() {
        viewModel.dispatch(TaskListState.Refresh)
    }

    override fun onTaskClick(type: TaskTabViewType, task: WorkflowTask) {
        // The checks run in order, so a task matching more than one kind is handled by the first
        // match: browser, then app page, then task or native task; a null URL or no match does
        // nothing.
        if (task.isInBrowser()) {
            task.url?.let {
                openInBrowser(
                        this,
                        it,
                        OpenInBrowserUserPreferenceKey.ALWAYS_OPEN_IN_BROWSER_TASK,
                        appContainer(this).userPreferences()
                )
            }
        } else if (task.isAppPage()) {
            task.url?.let {
                // The app page graph receives the URL as pageUrl and an explicit null pageTitle.
                findNavController().navigateToGraph(
                        R.id.app_page_graph,
                        bundleOf("pageUrl" to it, "pageTitle" to null)
                )
            }
        } else if (task.isTask() || task.isNativeTask()) {
            findNavController().navigateSafely(TaskListNavigation.OpenTask(task.id))
        }
    }
}
