/*
 * Shows a bottom sheet where the user picks one sort order and one status filter for the workflow
 * task list, then saves the choice and reports it to the caller. The view binding is built by hand
 * from the content view, and the stored preference is read lazily. In onCreate, each emission of
 * the stored filter state checks the matching radio buttons. Later user changes, and the dismiss
 * of the sheet, read the checked buttons back through the two enums, store a FilterState and pass
 * it to onFilterChanged.
 */
package velmeria.vault.mobile.ui.workflowtask.list

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.velmeria.vault.mobile.limited.R
import container.NavGraphScope
import databinding.TaskListFilterDialogBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import taskfilter.FilterState
import velmeria.vault.mobile.coredataapi.workflow.tasklist.TaskListSort
import velmeria.vault.mobile.coredataapi.workflow.tasklist.TaskListStatusFilter
import velmeria.vault.mobile.ui.util.localizedLabel
import velmeria.vault.mobile.ui.view.BaseBottomSheetDialog

/**
 * Dialog for choosing the sort order and status filter of the workflow task list.
 */
internal class WorkflowTaskListFilterDialog(
    context: Context,
    private val owner: LifecycleOwner,
    private val preferenceStore: NavGraphScope,
    private val onFilterChanged: (FilterState) -> Unit
) : BaseBottomSheetDialog(
    context = context,
    layoutResID = R.layout.task_list_filter_dialog
) {
    /**
     * Each view is looked up by ID under the content view. The root cast fails with a
     * ClassCastException if the layout root is not a LinearLayout.
     */
    private val binding: TaskListFilterDialogBinding = contentView.let { root ->
        // Every view of the layout is required; fail with the ID of the first one missing.
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        val filterAllTasks = ViewBindings.findChildViewById<RadioButton>(root, R.id.filter_all_tasks)
            ?: throw missingView(R.id.filter_all_tasks)
        val filterAvailableTasks = ViewBindings.findChildViewById<RadioButton>(root, R.id.filter_available_tasks)
            ?: throw missingView(R.id.filter_available_tasks)
        val filterMyTasks = ViewBindings.findChildViewById<RadioButton>(root, R.id.filter_my_tasks)
            ?: throw missingView(R.id.filter_my_tasks)
        val filterStatus = ViewBindings.findChildViewById<RadioGroup>(root, R.id.filter_status)
            ?: throw missingView(R.id.filter_status)
        val sortAssignedNewestFirst = ViewBindings.findChildViewById<RadioButton>(root, R.id.sort_assigned_newest_first)
            ?: throw missingView(R.id.sort_assigned_newest_first)
        val sortAssignedOldestFirst = ViewBindings.findChildViewById<RadioButton>(root, R.id.sort_assigned_oldest_first)
            ?: throw missingView(R.id.sort_assigned_oldest_first)
        val sortDueNewestFirst = ViewBindings.findChildViewById<RadioButton>(root, R.id.sort_due_newest_first)
            ?: throw missingView(R.id.sort_due_newest_first)
        val sortDueOldestFirst = ViewBindings.findChildViewById<RadioButton>(root, R.id.sort_due_oldest_first)
            ?: throw missingView(R.id.sort_due_oldest_first)
        val sortingStrategy = ViewBindings.findChildViewById<RadioGroup>(root, R.id.sorting_strategy)
            ?: throw missingView(R.id.sorting_strategy)

        TaskListFilterDialogBinding(
            root as LinearLayout,
            filterAllTasks,
            filterAvailableTasks,
            filterMyTasks,
            filterStatus,
            sortAssignedNewestFirst,
            sortAssignedOldestFirst,
            sortDueNewestFirst,
            sortDueOldestFirst,
            sortingStrategy
        )
    }

    /**
     * Created on first use, which is the flow collection in onCreate.
     */
    private val preference by lazy { TaskListStoredPreference(preferenceStore) }

    /**
     * Set and cleared only inside the flow collector in onCreate; read by both check-change
     * listeners.
     */
    private var showingStored = false

    /**
     * Links each sort radio button to its TaskListSort. It is searched by strategy name when
     * stored state is shown and by view ID when a choice is read back.
     */
    enum class SortViewChoice(val viewID: Int, val strategy: TaskListSort) {
        DueDateOldestFirstChoice(
            viewID = R.id.sort_due_oldest_first,
            strategy = TaskListSort.DueDateOldestFirst
        ),

        DueDateNewestFirstChoice(
            viewID = R.id.sort_due_newest_first,
            strategy = TaskListSort.DueDateNewestFirst
        ),

        AssignedDateOldestFirstChoice(
            viewID = R.id.sort_assigned_oldest_first,
            strategy = TaskListSort.AssignedDateOldestFirst
        ),

        AssignedDateNewestFirstChoice(
            viewID = R.id.sort_assigned_newest_first,
            strategy = TaskListSort.AssignedDateNewestFirst
        );

        companion object
    }

    /**
     * Links each status radio button to its filter; note that AssignedTasks is shown by the
     * filter_my_tasks button.
     */
    enum class StatusChoice(val viewID: Int, val status: TaskListStatusFilter) {
        AllTasksChoice(
            viewID = R.id.filter_all_tasks,
            status = TaskListStatusFilter.AllTasks
        ),

        AssignedTasksChoice(
            viewID = R.id.filter_my_tasks,
            status = TaskListStatusFilter.AssignedTasks
        ),

        AvailableTasksChoice(
            viewID = R.id.filter_available_tasks,
            status = TaskListStatusFilter.AvailableTasks
        );

        companion object
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Transform the sort option labels for display.
        binding.sortDueOldestFirst.text = localizedLabel(binding.sortDueOldestFirst.text, context)
        binding.sortDueNewestFirst.text = localizedLabel(binding.sortDueNewestFirst.text, context)
        binding.sortAssignedOldestFirst.text = localizedLabel(binding.sortAssignedOldestFirst.text, context)
        binding.sortAssignedNewestFirst.text = localizedLabel(binding.sortAssignedNewestFirst.text, context)

        // Display the stored sort and status choices
        preference.filterState().flowWithLifecycle(owner.lifecycle).onEach { filter ->
            // Showing the stored choices changes no choice: the listeners wait until both groups show them
            showingStored = true
            // Matched by enum name, not by identity. A stored AssignedDateNewestFirst checks
            // sort_assigned_newest_first; a name with no matching choice falls back to the
            // due-date oldest-first button.
            binding.sortingStrategy.check(
                SortViewChoice.values().firstOrNull { it.strategy.name == filter.strategy.name }?.viewID
                    ?: SortViewChoice.DueDateOldestFirstChoice.viewID
            )

            // Same name matching; an unknown status falls back to the all-tasks button.
            binding.filterStatus.check(
                StatusChoice.values().firstOrNull { it.status.name == filter.status.name }?.viewID
                    ?: StatusChoice.AllTasksChoice.viewID
            )
            // Cleared only after both groups are checked. RadioGroup.check calls its listener
            // before returning, so both listener calls saw the flag set.
            showingStored = false
        }.launchIn(lifecycleScope) // the dialog's own scope: it ends when the dialog is dismissed

        // Stores and reports the checked choices once more when the sheet closes. The !! means
        // each group must have a checked button whose ID is in its enum, or this throws a
        // NullPointerException.
        onDismiss = {
            applyFilter(
                strategy = SortViewChoice.values()
                    .firstOrNull { it.viewID == binding.sortingStrategy.checkedRadioButtonId }!!
                    .strategy,
                status = StatusChoice.values()
                    .firstOrNull { it.viewID == binding.filterStatus.checkedRadioButtonId }!!
                    .status
            )
        }

        // A user change stores and reports at once. The defaults of applyFilter read whatever both
        // groups show at that moment.
        binding.sortingStrategy.setOnCheckedChangeListener {
                _, _ -> if (!showingStored) applyFilter()
        }

        binding.filterStatus.setOnCheckedChangeListener {
                _, _ -> if (!showingStored) applyFilter()
        }
    }

    /**
     * The defaults are evaluated at each call from the checked IDs; first throws
     * NoSuchElementException when a group's checked ID matches no enum entry.
     */
    private fun applyFilter(
        strategy: TaskListSort = SortViewChoice.values()
            .first { it.viewID == binding.sortingStrategy.checkedRadioButtonId }
            .strategy,
        status: TaskListStatusFilter = StatusChoice.values()
            .first { it.viewID == binding.filterStatus.checkedRadioButtonId }
            .status
    ) {
        // Runs in the owner's scope, so the work called from onDismiss is not cut off when the
        // dialog's own scope ends.
        owner.lifecycleScope.launch {
            val filterState =
                FilterState(strategy, status)

            // Storing comes first, so the caller is told only after store returns; if store
            // throws, onFilterChanged is not called.
            preference.store(filterState)

            onFilterChanged(filterState)
        }
    }
}
