/*
 * Shows a full-screen dialog with one row per filter from the view model's filter state, attaches
 * an input and a validator to each row, and sends the entered values back when the apply button is
 * tapped. Each new filter list clears the layout and the `filterViews` map, then rebuilds both, so
 * the map always matches the rows on screen. `onSaveListener`, the rebuild itself and the view
 * model's `isApplyEnabled` all set the apply button's enabled state, and the last one to write
 * wins. On `Event.Success` the dialog closes, and on `Event.Error` it shows a snackbar.
 */
package velmeria.vault.mobile.ui.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import dashboard.api.DashboardApi
import strings.splitValues
import velmeria.vault.mobile.ui.dashboard.view.DashboardFilterInput
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.velmeria.vault.mobile.limited.R
import extensions.key
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import velmeria.vault.mobile.coredataapi.dashboard.FilterOperatorKey
import velmeria.vault.mobile.coredataapi.field.InputType
import velmeria.vault.mobile.databinding.DashboardFilterFragmentBinding
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.dashboard.DashboardViewModel.Event
import velmeria.vault.mobile.ui.dashboard.view.DashboardFilterView
import velmeria.vault.mobile.ui.dashboard.view.FilterViewFactory
import velmeria.vault.mobile.ui.error.showSnackbarError
import velmeria.vault.mobile.ui.field.CompositeValidator
import velmeria.vault.mobile.ui.field.DateRangeValidator
import velmeria.vault.mobile.ui.field.FieldInput
import velmeria.vault.mobile.ui.field.MaxLongValidator
import velmeria.vault.mobile.ui.field.MaxValueValidator
import velmeria.vault.mobile.ui.field.MinIntValidator
import velmeria.vault.mobile.ui.field.MinLengthValidator
import velmeria.vault.mobile.ui.field.MinValueValidator
import velmeria.vault.mobile.ui.field.NumberValidator
import velmeria.vault.mobile.ui.field.ScaleValidator
import velmeria.vault.mobile.ui.field.UrlValidator
import velmeria.vault.mobile.ui.field.Validator
import velmeria.vault.mobile.util.dpToPx
import velmeria.vault.mobile.util.fragmentViewBinding

class DashboardFilterFragment : DialogFragment() {

    private val binding by fragmentViewBinding(DashboardFilterFragmentBinding::bind)

    /**
     * The input for each filter, keyed by filter key. `isAllValid` and `appliedValues` read it. If
     * two filters share a key, the later one replaces the earlier.
     */
    private val filterViews = mutableMapOf<String, FieldInput>()

    internal val viewModel: DashboardViewModel by createNavGraphViewModel(null, R.id.dashboard_graph) { handle ->
        DashboardViewModel(handle, this)
    }

    /**
     * Each input calls this when it saves. It first rechecks every input to set the apply button,
     * then validates the saved input with `true`. A null input only updates the button. The
     * explicit `Unit` makes the lambda's type match the listener.
     */
    private val onSaveListener = { _: String, inputView: FieldInput? ->
        binding.applyButton.isEnabled = isAllValid()
        inputView?.validate(true)
        Unit
    }

    /**
     * `all` stops at the first invalid input, so later inputs are not checked in that pass. An
     * empty map counts as valid, which enables the button.
     */
    private fun isAllValid(): Boolean {
        return filterViews.all { (_, view) -> view.validate(false) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is created, for the full-screen theme to
        // apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.dashboard_filter_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        val filtersLayout = binding.filtersLayout
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The margins are converted from dp to pixels once. This single params object is shared by
        // every row added below.
        params.topMargin = dpToPx(15)
        params.bottomMargin = dpToPx(15)
        params.leftMargin = dpToPx(8)
        params.rightMargin = dpToPx(8)
        val context = requireContext()
        val factory = FilterViewFactory()
        val inputValidatorFactory = Validator.Factory(context)
        // The rows are rebuilt only when the `filters` list changes. Other state changes, such as
        // the count, therefore don't wipe what the user has typed.
        viewModel.filterState.flowWithLifecycle(lifecycle).distinctUntilChangedBy { it.filters }.onEach { state ->
            filtersLayout.removeAllViews()
            // Without clearing the map, inputs from removed rows would still count in validation
            // and in the applied values.
            filterViews.clear()
            state.filters.forEach { filter ->
                val view = DashboardFilterView(
                    context = context,
                    id = filter.key,
                    fieldName = filter.field.id,
                    fieldLabel = filter.field.label,
                    operatorValue = filter.operator.value,
                    isOptional = filter.isOptional,
                    defaultValue = filter.defaultValue
                ) {
                    // The factory view is always a field input; it is validated and tracked by filter key
                    val inputView = factory.createView(filter, context) { type, field, search -> viewModel.loadOptions(type, field, search) }
                    (inputView as FieldInput).apply {
                        setOnSaveListener(onSaveListener)
                        // The CONTAINS operator takes precedence over the input type. For example,
                        // a Number filter using CONTAINS gets only the required check plus a
                        // minimum length of 3, not the numeric checks.
                        val validator = if (filter.operator.key == FilterOperatorKey.CONTAINS) {
                            CompositeValidator(
                                inputValidatorFactory.create(!filter.isOptional),
                                MinLengthValidator(inputValidatorFactory.context.getString(R.string.validation_error_min_length), 3)
                            )
                        } else when (filter.inputType) {
                            InputType.DateRange -> CompositeValidator(
                                inputValidatorFactory.create(!filter.isOptional),
                                DateRangeValidator(inputValidatorFactory.context.getString(R.string.validation_error_range_start_date))
                            )
                            InputType.Url -> CompositeValidator(
                                inputValidatorFactory.create(!filter.isOptional),
                                UrlValidator(inputValidatorFactory.context.getString(R.string.validation_error_url))
                            )
                            // A number must be present if required and parse as a number. It must
                            // lie between Int.MIN_VALUE and Long.MAX_VALUE and pass the scale
                            // check with 9.
                            InputType.Number -> CompositeValidator(
                                inputValidatorFactory.create(!filter.isOptional),
                                NumberValidator(inputValidatorFactory.context.getString(R.string.validation_error_number)),
                                MaxLongValidator(inputValidatorFactory.context.getString(R.string.validation_error_max_value, Long.MAX_VALUE), Long.MAX_VALUE),
                                MinIntValidator(inputValidatorFactory.context.getString(R.string.validation_error_min_value, Int.MIN_VALUE), Int.MIN_VALUE),
                                ScaleValidator(inputValidatorFactory.context.getString(R.string.validation_error_scale, 9), 9)
                            )
                            // Only the error messages are passed here. The messages name the
                            // bounds as 0 and Int.MAX_VALUE.
                            InputType.DaysWith -> CompositeValidator(
                                inputValidatorFactory.create(!filter.isOptional),
                                MaxValueValidator(inputValidatorFactory.context.getString(R.string.validation_error_max_value, Int.MAX_VALUE)),
                                MinValueValidator(inputValidatorFactory.context.getString(R.string.validation_error_min_value, 0))
                            )
                            else -> inputValidatorFactory.create(!filter.isOptional)
                        }
                        this.validator = validator
                        // Validating with `true` as soon as the validator is attached shows errors
                        // for empty required fields straight away.
                        validate(true)
                        filterViews[filter.key] = this
                    }
                    inputView
                }
                filtersLayout.addView(view, params)
            }
            // The button state is set only after every row exists, so it reflects the whole form.
            binding.applyButton.isEnabled = isAllValid()
            // The listener is reassigned on every rebuild, replacing the previous one.
            binding.applyButton.setOnClickListener {
                viewModel.applyFilters(appliedValues())
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // The snackbar goes on the dialog window's decor view, because the fragment is shown as a
        // dialog. If there is no dialog, null is passed.
        viewModel.events.flowWithLifecycle(lifecycle).onEach {
            when (it) {
                is Event.Success -> dismiss()
                is Event.Error -> showSnackbarError(dialog?.window?.decorView, it.error, false)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // This value can override the validation-based state set above.
        viewModel.isApplyEnabled().observe(viewLifecycleOwner) {
            binding.applyButton.isEnabled = it
        }

        // The observed value is ignored. `setupToolbar` reads the count from `filterState` again.
        viewModel.filterCount().observe(viewLifecycleOwner) {
            setupToolbar()
        }
    }

    /** Each filter's entered values, none for one switched off; a list filter's are its options' keys. */
    private fun appliedValues() = viewModel.filterState.value.filters.map { filter ->
        val input = filterViews[filter.key]
        // The row is looked up only to learn whether the user switched this filter off.
        val row = binding.filtersLayout.children.filterIsInstance<DashboardFilterView>().firstOrNull { it.uniqueKey == filter.key }
        // A missing input or a skipped row gives null values. A list input gives its selected
        // options' keys. Any other input splits its text value, so "a,b" would become two values
        // if `splitValues` splits on commas.
        val values = when {
            input == null || row?.skipped == true -> null
            input is DashboardFilterInput -> input.selectedKeys.map { it.filterKeyValue() }
            else -> input.value.splitValues()
        }
        // The operator is sent as the enum constant's name, not as the displayed value.
        DashboardApi.AppliedFilter(filter.field.id, filter.operator.key.name, values)
    }

    internal fun setupToolbar() {
        with(binding.topBar) {
            toolbar.setNavigationIcon(R.drawable.ic_close_24px)
            // The title is the label followed by the count, for example "Filter (3)" when three
            // filters are counted.
            val title = "${requireContext().getString(R.string.common_filter_label)} (${viewModel.filterState.value.filterCount})"
            toolbar.title = title
            toolbar.subtitle = null
            // The close icon dismisses the dialog without applying anything.
            toolbar.setNavigationOnClickListener {
                dismiss()
            }
        }
    }

}
