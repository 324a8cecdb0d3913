/*
 * Wraps each DashboardApi request in call, which yields a result or an error, and converts the
 * filter and option answers into the app's dashboard filter models. filters and apply both map
 * each returned filter through toFilter. options and toFilter both build options through toOption,
 * which picks the option class by the filter's select type.
 */
package velmeria.vault.mobile.corenetworkimpl.dashboard

import dashboard.api.DashboardApi
import dashboard.filter.option.DashboardFilter
import dashboard.filter.option.DocumentFilterValueOption
import dashboard.filter.option.FilterUserGroupValueOption
import dashboard.filter.option.TextFilterValueOption
import remote.call
import velmeria.vault.mobile.common.NamedViewType
import velmeria.vault.mobile.common.document.DocumentTypeLabel
import velmeria.vault.mobile.coredataapi.dashboard.DashboardFilterSelectType
import velmeria.vault.mobile.coredataapi.dashboard.FilterOperatorKey
import velmeria.vault.mobile.coredataapi.field.InputType

/** The dashboards on the server, their answers turned into the app's models. */
class DashboardRemoteDataSourceImpl(val api: DashboardApi) {
    /**
     * The view type goes to the server by its enum name, and the sort order as "ASC" or "DESC".
     */
    suspend fun dashboards(sessionId: String, vaultId: Int, viewType: NamedViewType, ascending: Boolean) =
        call { api.dashboards(sessionId, vaultId, viewType.name, if (ascending) "ASC" else "DESC") }

    suspend fun filters(sessionId: String, vaultId: Int, dashboardId: String) =
        call { api.filters(sessionId, vaultId, dashboardId).map(::toFilter) }

    /**
     * selectType is sent by name and also picks the option class for each answer.
     */
    suspend fun options(sessionId: String, vaultId: Int, dashboardId: String, selectType: DashboardFilterSelectType, fieldId: String, search: String) =
        call { api.options(sessionId, vaultId, dashboardId, selectType.name, fieldId, search).map { toOption(selectType, it) } }

    suspend fun apply(sessionId: String, vaultId: Int, dashboardId: String, values: List<DashboardApi.AppliedFilter>) =
        call { api.apply(sessionId, vaultId, dashboardId, values).map(::toFilter) }

    /**
     * Enum fields are read with valueOf, so an operator key, input type or select type that the
     * enums do not name throws IllegalArgumentException inside the call block.
     */
    private fun toFilter(filter: DashboardApi.Filter): DashboardFilter {
        // A filter without a select type keeps null, and its values then become text options.
        val selectType = filter.selectType?.let(DashboardFilterSelectType::valueOf)
        return DashboardFilter(
            DashboardFilter.Field(filter.field.id, filter.field.label),
            DashboardFilter.Operator(FilterOperatorKey.valueOf(filter.operator.key), filter.operator.label),
            filter.optional, filter.on, InputType.valueOf(filter.inputType), selectType,
            filter.values.map { DashboardFilter.Value(toOption(selectType, it)) },
        )
    }

    /**
     * User types repeat key and label, then add the username. Document types wrap label, info,
     * type and mime type, plus the subtitle. Every other type, including null, gives a plain
     * key-label text option.
     */
    private fun toOption(selectType: DashboardFilterSelectType?, option: DashboardApi.Option) = when (selectType) {
        DashboardFilterSelectType.SINGLE_USER, DashboardFilterSelectType.MULTI_USER ->
            FilterUserGroupValueOption(option.key, option.label, option.key, option.label, option.username)
        DashboardFilterSelectType.SINGLE_DOCUMENT, DashboardFilterSelectType.MULTI_DOCUMENT -> DocumentFilterValueOption(
            option.key,
            DocumentFilterValueOption.Item(option.label, DocumentFilterValueOption.Document(DocumentFilterValueOption.Info(option.info)), DocumentTypeLabel(option.type), option.mimeType),
            option.subtitle,
        )
        else -> TextFilterValueOption(option.key, option.label)
    }
}
