package dashboard.filter.option

import velmeria.vault.mobile.common.document.DocumentTypeLabel
import velmeria.vault.mobile.common.util.OutboundReference
import velmeria.vault.mobile.coredataapi.dashboard.DashboardFilterSelectType
import velmeria.vault.mobile.coredataapi.dashboard.FilterOperatorKey
import velmeria.vault.mobile.coredataapi.field.InputType

/** A value a dashboard filter may take: its [key], the key the server filters by, and its label; [value] is what a field shows. */
interface FilterValueOption : OutboundReference {
    val key: String
    fun filterKeyValue(): String
    fun displayLabelValue(): String
    val value: String get() = displayLabelValue()
}

data class TextFilterValueOption(override val key: String, val displayLabel: String) : FilterValueOption {
    override fun filterKeyValue() = key
    override fun displayLabelValue() = displayLabel
}

/** A document to filter by, shown as a document card. */
data class DocumentFilterValueOption(override val key: String, val listItem: Item, val subtitle: String) : FilterValueOption {
    data class Item(val title: String, val document: Document, val typeLabel: DocumentTypeLabel, val mimeType: String?)
    data class Document(val info: Info)
    data class Info(private val text: String) {
        fun displayText() = text
    }

    override fun filterKeyValue() = key
    override fun displayLabelValue() = listItem.title
}

/** One filter of a dashboard: on [field] with [operator], its values so far, and whether it may be switched off. */
data class DashboardFilter(
    val field: Field,
    val operator: Operator,
    val isOptional: Boolean,
    /** Whether an optional filter is on before the user says. */
    val defaultValue: Boolean,
    val inputType: InputType,
    val selectType: DashboardFilterSelectType?,
    val values: List<Value>,
) {
    /** [id] is "Object.field". */
    data class Field(val id: String, val label: String)
    data class Operator(val key: FilterOperatorKey, val value: String)
    data class Value(val option: FilterValueOption)
}
