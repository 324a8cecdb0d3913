/*
 * Drives one document's sharing-settings screens: the sorted list of settings, the add-assignment
 * screen, and its role and participant pickers. Screens send events into onEvent. The view model
 * keeps the settings, the sort strategy, the roles with their selected flags, the picked
 * participant and an in-flight flag in private fields. It pushes lists and states through LiveData
 * and sends one-time effects through an unlimited channel read as a flow. Each show function
 * updates its field first and then its LiveData. Role and add changes end in showState, so the add
 * screen always follows the latest roles and participant.
 */
package velmeria.vault.mobile.ui.document.sharingsettings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import errors.ErrorResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.ui.document.sharingsettings.addassignment.AddAssignmentClickEvent
import velmeria.vault.mobile.ui.document.sharingsettings.addassignment.SelectParticipantClickEvent
import velmeria.vault.mobile.ui.document.sharingsettings.addassignment.SelectRoleClickEvent
import velmeria.vault.mobile.ui.document.sharingsettings.list.SharingSettingListItem
import velmeria.vault.mobile.ui.document.sharingsettings.list.SharingSettingListSortingStrategy
import velmeria.vault.mobile.ui.document.sharingsettings.selectparticipants.EmptyState
import velmeria.vault.mobile.ui.document.sharingsettings.selectparticipants.SelectParticipantUiState
import velmeria.vault.mobile.ui.document.sharingsettings.selectparticipants.SharingSettingItem
import velmeria.vault.mobile.ui.document.sharingsettings.selectrole.RoleItem

/** What the sharing-settings screens send their view model. */
interface SharingSettingEvent {
    /**
     * Carries the text typed in the role picker's search bar.
     */
    data class FilterChanged(val text: String) : SharingSettingEvent
    /**
     * Carries a role that was checked or unchecked in the role picker.
     */
    data class RoleSelected(val role: RoleItem, val selected: Boolean) : SharingSettingEvent
}

/** The list screen's menu and sort dialog. */
sealed interface SharingSettingAction : SharingSettingEvent {
    object AddAssignment : SharingSettingAction
    object Filter : SharingSettingAction
    data class SortChanged(val strategy: SharingSettingListSortingStrategy) : SharingSettingAction
}

/** The participant search. */
sealed interface SharingSettingUiAction : SharingSettingEvent {
    data class SearchEvent(val text: String) : SharingSettingUiAction
    data class SelectParticipant(val item: SharingSettingItem, val name: String) : SharingSettingUiAction
}

/** What the view model asks a screen to do once. */
interface SharingSettingEffect

sealed interface SharingSettingListEffect : SharingSettingEffect {
    data class ShowSortingStrategy(val sharingSettingListSortingStrategy: SharingSettingListSortingStrategy) : SharingSettingListEffect
    object OpenAddAssignment : SharingSettingListEffect
}

sealed interface SharingSettingEffects : SharingSettingEffect {
    object AddSucceededEffect : SharingSettingEffects
    object OpenSelectParticipantsEffect : SharingSettingEffects
    object OpenSelectRoleEffect : SharingSettingEffects
    data class ShowErrorEffect(val text: String) : SharingSettingEffects
}

/** The add screen: the picked roles' names, the picked participant, and whether Add may run. */
data class AddAssignmentState(
    val roleName: String,
    val roleClickable: Boolean,
    val roleDescription: String?,
    val participantName: CharSequence?,
    val addAssignmentEnabled: Boolean,
)

/** One view model for the sharing-settings graph's screens: the list, the add screen and its pickers. */
abstract class SharingSettingViewModel : ViewModel() {
    abstract val allSharingSetting: LiveData<List<SharingSettingListItem>>
    abstract val effects: Flow<SharingSettingEffect>
    abstract val states: LiveData<AddAssignmentState>
    abstract val uiState: LiveData<SelectParticipantUiState>
    abstract val roles: LiveData<List<RoleItem>>
    abstract fun onEvent(event: SharingSettingEvent)
}

/**
 * Instances are made only through create in the companion.
 */
class SharingSettingViewModelImpl private constructor(
    private val documentId: Long,
    private val repository: SharingSettingRepository,
) : SharingSettingViewModel() {
    private var settings = emptyList<SharingSettingListItem>()
    private var strategy = SharingSettingListSortingStrategy.NameAsc
    private var allRoles = emptyList<RoleItem>()
    private var roleFilter = ""
    private var participant: SharingSettingItem? = null
    private var participantName: String? = null
    private var adding = false
    private var search: Job? = null
    /**
     * The channel is unlimited, so trySend never drops an effect. receiveAsFlow hands each effect
     * to only one collector.
     */
    private val effectChannel = Channel<SharingSettingEffect>(Channel.UNLIMITED)

    override val allSharingSetting = MutableLiveData<List<SharingSettingListItem>>()
    override val effects = effectChannel.receiveAsFlow()
    override val states = MutableLiveData<AddAssignmentState>()
    override val uiState = MutableLiveData(SelectParticipantUiState(EmptyState.NOTHING_SEARCHED, emptyList()))
    override val roles = MutableLiveData<List<RoleItem>>()

    init {
        // The settings load once, at creation. A failed load leaves the list without a value and
        // sends no effect.
        viewModelScope.launch { repository.sharingSettings(documentId).onSuccess(::showSettings) }
    }

    override fun onEvent(event: SharingSettingEvent) {
        when (event) {
            SharingSettingAction.AddAssignment -> startAssignment()
            SharingSettingAction.Filter -> effectChannel.trySend(SharingSettingListEffect.ShowSortingStrategy(strategy))
            is SharingSettingAction.SortChanged -> {
                strategy = event.strategy
                // Re-sorts the kept unsorted settings with the new strategy, without calling the
                // server.
                showSettings(settings)
            }
            SelectRoleClickEvent -> { // the picker opens with an empty search bar, so unfiltered
                showRoles(allRoles, "")
                effectChannel.trySend(SharingSettingEffects.OpenSelectRoleEffect)
            }
            SelectParticipantClickEvent -> effectChannel.trySend(SharingSettingEffects.OpenSelectParticipantsEffect)
            AddAssignmentClickEvent -> addAssignment()
            is SharingSettingEvent.FilterChanged -> showRoles(allRoles, event.text)
            is SharingSettingEvent.RoleSelected ->
                showRoles(allRoles.map { if (it.id == event.role.id) it.copy(selected = event.selected) else it }, roleFilter)
            is SharingSettingUiAction.SearchEvent -> searchParticipants(event.text)
            is SharingSettingUiAction.SelectParticipant -> {
                participant = event.item
                participantName = event.name
                // Picking a participant only changes the add screen's state, and nothing is sent
                // to the server yet.
                showState()
            }
        }
    }

    /** A new assignment: nothing picked or searched yet, the document's roles fetched again. */
    private fun startAssignment() {
        participant = null
        participantName = null
        searchParticipants("")
        // Roles are cleared first, so roles picked for an earlier assignment do not carry over
        // while the fetch runs.
        showRoles(emptyList(), "")
        effectChannel.trySend(SharingSettingListEffect.OpenAddAssignment)
        // A failed fetch gives an empty role list, which keeps Add disabled. When the fetch lands,
        // its list replaces any roles picked in the meantime.
        viewModelScope.launch { showRoles(repository.roles(documentId).getOrNull().orEmpty(), "") }
    }

    /** Each text replaces the search before it; a blank one is no search. */
    private fun searchParticipants(text: String) {
        // Cancelling the earlier job stops a slow older answer from overwriting the state set by a
        // newer search.
        search?.cancel()
        if (text.isBlank()) {
            uiState.value = SelectParticipantUiState(EmptyState.NOTHING_SEARCHED, emptyList())
            return
        }
        search = viewModelScope.launch {
            // An empty result shows as nothing found and a failure as a connection error. For
            // example, searching "ann" with no matches gives NOTHING_FOUND and an empty list.
            uiState.value = when (val found = repository.participants(text)) {
                is Response.Success -> SelectParticipantUiState(if (found.value.isEmpty()) EmptyState.NOTHING_FOUND else EmptyState.NO_ERROR, found.value)
                is Response.Failure -> SelectParticipantUiState(EmptyState.CONNECTION_ERROR, emptyList())
            }
        }
    }

    private fun addAssignment() {
        // With no participant, no selected role, or a request already running, the call returns
        // without doing anything, so a second tap during a request sends nothing.
        val picked = participant ?: return
        val roleIds = allRoles.filter { it.selected }.map { it.id }
        if (roleIds.isEmpty() || adding) return
        adding = true
        // Refreshes the state so the role row and the Add button turn off while the request runs.
        showState()
        viewModelScope.launch {
            repository.addAssignment(documentId, roleIds, picked.row)
                .onSuccess {
                    // The server's answer is the document's full settings list after the add,
                    // shown with the current sort.
                    showSettings(it)
                    effectChannel.trySend(SharingSettingEffects.AddSucceededEffect)
                }
                .onError { effectChannel.trySend(SharingSettingEffects.ShowErrorEffect((it as? ErrorResult.Generic.Message)?.text ?: "$it")) }
            // The flag is cleared after success and failure alike, and the refreshed state turns
            // the controls back on.
            adding = false
            showState()
        }
    }

    private fun showSettings(list: List<SharingSettingListItem>) {
        settings = list
        // settings keeps the server's order unsorted, so a later sort change starts from that
        // order.
        allSharingSetting.value = list.sortedWith(strategy.comparator)
    }

    private fun showRoles(all: List<RoleItem>, filter: String) {
        allRoles = all
        roleFilter = filter
        // Only the shown list is filtered; allRoles keeps every role with its selected flag, so
        // selections survive filtering. Names match case-insensitively after the filter is
        // trimmed, so " ed " keeps "Editor" and "Shared" but not "Viewer". A blank filter keeps
        // every role.
        roles.value = all.filter { it.name.contains(filter.trim(), ignoreCase = true) }
        showState()
    }

    private fun showState() {
        val picked = allRoles.filter { it.selected }
        // The role row shows the picked names joined by ", ", so picking Editor and Viewer gives
        // "Editor, Viewer". Add is enabled only with at least one role, a participant and no
        // request running.
        states.value = AddAssignmentState(
            picked.joinToString { it.name }, !adding, null, participantName,
            picked.isNotEmpty() && participant != null && !adding,
        )
    }

    /**
     * create reads "documentId" from the handle as a Long. If the key is missing, the !! throws a
     * NullPointerException when the view model is created.
     */
    companion object {
        /** The graph's view model for the document that [handle]'s "documentId" names. */
        fun create(handle: SavedStateHandle, repository: SharingSettingRepository): SharingSettingViewModel =
            SharingSettingViewModelImpl(handle.get<Long>("documentId")!!, repository)
    }
}
