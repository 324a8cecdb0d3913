/*
 * Builds the input view for one dashboard filter, choosing the widget by the filter's input type
 * and filling it from the filter's stored values. Date, days-with and date-range inputs are filled
 * only when the number of values matches their shape. Text-style and boolean inputs take all
 * values joined. List filters get a DashboardFilterListFieldInput whose loader closes over the
 * filter's select type and field id, reducing the caller's three-argument loader to one that takes
 * only the search text.
 */
package velmeria.vault.mobile.ui.dashboard.view

import android.content.Context
import android.view.View
import dashboard.filter.option.DashboardFilter
import dashboard.filter.option.FilterValueOption
import errors.ErrorResult
import strings.joinValues
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.coredataapi.dashboard.DashboardFilterSelectType
import velmeria.vault.mobile.coredataapi.field.InputType
import velmeria.vault.mobile.ui.field.DateFieldInput
import velmeria.vault.mobile.ui.field.DateRangeFieldInput
import velmeria.vault.mobile.ui.field.DaysWithFieldInput
import velmeria.vault.mobile.ui.field.InputLayoutBoxMode
import velmeria.vault.mobile.ui.field.RadioGroupFieldInput
import velmeria.vault.mobile.ui.field.TextFieldInput

class FilterViewFactory {
    fun createView(
        filter: DashboardFilter, ctx: Context,
        optionsLoader: suspend (DashboardFilterSelectType, String, String) -> Response<ErrorResult, List<FilterValueOption>>
    ): View {
        return when (filter.inputType) {

            // The three date-like types are matched together and then split by the nested when.
            InputType.Date, InputType.DaysWith, InputType.DateRange -> {

                when (filter.inputType) {
                    InputType.DateRange -> DateRangeFieldInput(ctx).apply {
                        val values = filter.values.map{it.option.value}
                        // A range needs exactly two values, joined into one; with any other count
                        // this code leaves the input's value unset.
                        when (values.size) {
                            2 ->
                            this.value = values.joinValues()
                        }
                    }
                    // Follows the same rule as the range: exactly two values are joined, and any
                    // other count is ignored.
                    InputType.DaysWith -> DaysWithFieldInput(ctx).apply {
                        val values = filter.values.map{it.option.value}
                        when (values.size) {
                            2 ->
                            this.value = values.joinValues()
                        }
                    }
                    else -> DateFieldInput(ctx, boxMode = InputLayoutBoxMode.NONE).apply {
                        val values = filter.values.map{it.option.value}
                        // A single date needs exactly one value; with zero or several, this code
                        // sets nothing.
                        when(values.size) {
                            1 -> {
                                this.value = values.first()
                            }
                        }
                    }
                }
            }

            InputType.List -> {
                // selectType is required for list filters; if it is null, the !! below throws a
                // NullPointerException while the view is built.
                val loader: suspend (String) -> Response<ErrorResult, List<FilterValueOption>> = { searchText ->
                    optionsLoader(filter.selectType!!, filter.field.id, searchText)
                }
                // Keeps whole option objects, not just their value strings, as the starting
                // selection.
                DashboardFilterListFieldInput(
                    context = ctx,
                    identifier = filter.field.id,
                    listTitle = filter.field.label,
                    selectedKeys = filter.values.map { it.option }.toSet(),
                    singleSelect = filter.selectType!!.isSingleSelect,
                    selectType = filter.selectType!!,
                    optionsLoader = loader,
                )
            }

            InputType.Number -> {
                val values = filter.values.map{it.option.value}
                TextFieldInput(
                    ctx,
                    inputType = InputType.Number,
                    boxMode = InputLayoutBoxMode.NONE
                ).apply {
                    value = values.joinValues()
                }

            }

            InputType.String -> {
                val values = filter.values.map{it.option.value}
                TextFieldInput(
                    ctx,
                    inputType = InputType.String,
                    boxMode = InputLayoutBoxMode.NONE
                ).apply {
                    value = values.joinValues()
                }
            }

            InputType.Boolean -> {
                val values = filter.values.map{it.option.value}
                // Boolean filters use a radio group whose value is the joined values.
                RadioGroupFieldInput.create(ctx, false).apply {
                    value = values.joinValues()
                }
            }

            InputType.Url -> {
                val values = filter.values.map{it.option.value}
                TextFieldInput(
                    ctx,
                    inputType = InputType.Url,
                    boxMode = InputLayoutBoxMode.NONE
                ).apply {
                    value = values.joinValues()
                }
            }

            else -> {
                // Any other input type falls back to a plain string text field.
                val values = filter.values.map{it.option.value}
                TextFieldInput(ctx, inputType = InputType.String, boxMode = InputLayoutBoxMode.NONE).apply {
                    value = values.joinValues()
                }
            }


        }
    }
}
