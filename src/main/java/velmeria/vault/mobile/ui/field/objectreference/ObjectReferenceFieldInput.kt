/*
 * Provides a form field that lets the user pick one or more records of a given object type, and
 * shows the names of the picked records. Tapping or focusing the text box opens a selector screen,
 * passing along the current selection. The selector's choice comes back through the saved state of
 * the current back stack entry, under a key unique to this field. It is then stored in a state
 * flow and passed to the save listener. The view is its own lifecycle owner: attaching moves it to
 * RESUMED and detaching drops it to CREATED. That collection turns each new set of ids into
 * display text by looking up record names.
 */
package velmeria.vault.mobile.ui.field.objectreference

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.velmeria.vault.mobile.limited.R
import databinding.RoleItemBinding
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import util.join
import util.parseIds
import functional.Either
import velmeria.vault.mobile.common.util.KeyLabel
import velmeria.vault.mobile.data.models.vql.RecordNameQuerier
import velmeria.vault.mobile.ui.camera.imageeditor.markIfSelected
import velmeria.vault.mobile.ui.field.FieldInput
import velmeria.vault.mobile.ui.field.NoOpValidator
import velmeria.vault.mobile.ui.field.Validator
import velmeria.vault.mobile.util.navigateSafely
import velmeria.vault.mobile.util.requireVaultContainer

@SuppressLint("ViewConstructor")
class ObjectReferenceFieldInput(
    context: Context,
    fieldName: String,
    private val objectName: String,
    private val multiSelect: Boolean,
) : FrameLayout(context), FieldInput, LifecycleOwner {

    override var validator: Validator = NoOpValidator

    /**
     * Set through setOnSaveListener; it is only called when a result arrives, and only if it was
     * set.
     */
    lateinit var onSave: (String, FieldInput) -> Unit

    /**
     * setLabel must run before the user opens the selector, or reading this throws.
     */
    private lateinit var objectLabel: String

    /**
     * Resolved lazily because the view can only find its controller once it sits inside a
     * navigation host hierarchy.
     */
    private val navController by lazy { Navigation.findNavController(this) }
    /**
     * The field name keeps keys apart when several reference fields share a screen; a field named
     * owner uses objectReference_owner.
     */
    private val resultKey = "objectReference_${fieldName}"
    private val recordNameQuerier: RecordNameQuerier by lazy {
        requireVaultContainer().recordNameQuerierFactory().create(objectName)
    }

    private val binding = RoleItemBinding.inflate(LayoutInflater.from(context), this)
    private val inputLayout: TextInputLayout = binding.touchInputLayout as TextInputLayout
    private val editText: TextInputEditText = binding.touchEditText as TextInputEditText
    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * This is the single source of truth for the selection; value reads and writes it, and the
     * name lookup reacts to its changes.
     */
    private val selectedIds = MutableStateFlow<List<String>>(emptyList())
    /** The picks observed while attached; a detach lets them go, as the destroyed lifecycle did. */
    private var results: LiveData<List<String>>? = null

    init {
        editText.setOnClickListener(this::onClick)

        editText.setOnFocusChangeListener(this::onFocusChanged)
        // Resolve the display names of the selected records whenever the selection changes
        lifecycleScope.launchWhenStarted {
            // mapLatest cancels a lookup that is still running once a newer selection arrives, so
            // stale names never overwrite fresh ones.
            selectedIds.mapLatest { ids ->
                onSelectIds(ids)
            }.launchIn(lifecycleScope)
        }
    }

    private fun onFocusChanged(view: View, focused: Boolean) {
        if (focused) {
            navigateToValueSelector()
        }
    }

    private fun onClick(view: View) {
        navigateToValueSelector()
    }

    private suspend fun onSelectIds(ids: List<String>) {
        val keyLabels: List<KeyLabel<String>> = recordNameQuerier.queryNames(ids)
        // This counts the names returned, not the ids asked for; for example, three found records
        // show the count text in italics.
        when (keyLabels.size) {
            0 -> editText.setText(null)
            1 -> {
                editText.setText(keyLabels[0].label)
                editText.setTypeface(null, Typeface.NORMAL)
            }
            else -> {
                editText.setText(editText.context.getString(R.string.picklist_selected_display, keyLabels.size))
                editText.setTypeface(null, Typeface.ITALIC)
            }
        }
    }

    private fun navigateToValueSelector() {
        // The current ids are handed over so the selector can open with them already checked.
        val params = ObjectReferenceParams(
            resultKey,
            objectName,
            objectLabel,
            multiSelect,
            selectedIds.value.toSet()
        )
        navController.navigateSafely(
            R.id.object_reference_graph,
            bundleOf("params" to params))
    }

    /**
     * The result is always returned, but the error text is only shown or cleared once the field is
     * touched.
     */
    override fun validate(touched: Boolean): Boolean {
        val result = validator.validate(value)
        if (touched) {
            when (result) {
                is Either.Right -> inputLayout.error = null
                is Either.Left -> inputLayout.error = result.value
            }
        }
        return result is Either.Right
    }

    override fun setLabel(label: String, required: Boolean) {
        objectLabel = label
        this.inputLayout.hint = markIfSelected(required, label)
    }

    override var value: String
        get() = selectedIds.value.join()
        set(value) {
            // An empty or absent value means no selection; otherwise the string is split into ids.
            selectedIds.value = value?.parseIds() ?: emptyList()
        }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Moving to RESUMED here is what lets the launchWhenStarted block in init begin resolving
        // names, so display text first updates once the view is attached.
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        // Observing with this view as owner ties delivery to its own lifecycle, which attach has
        // just set to RESUMED.
        navController
            .currentBackStackEntry
            ?.savedStateHandle
            ?.getLiveData<List<String>>(resultKey)
            ?.also { results = it }
            ?.observe(this, Observer { newResult ->
                selectedIds.value = newResult
                if (::onSave.isInitialized) onSave(value, this)
            })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The stored LiveData is dropped of its observers so a reattach does not register a second
        // one.
        results?.removeObservers(this)
        // CREATED, not DESTROYED: a destroyed lifecycle would end the name lookups for good, though the view may attach again.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override fun setOnSaveListener(onSave: (String, FieldInput) -> Unit) {
        this.onSave = onSave
    }
}
