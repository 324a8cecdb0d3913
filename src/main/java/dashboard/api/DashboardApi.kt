package dashboard.api

import kotlinx.serialization.Serializable
import remote.RemoteService.Companion.SESSION
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The vault server's dashboards: the list, a dashboard's filters, their options, and the values applied. */
interface DashboardApi {
    @GET("api/vaults/{id}/dashboards")
    suspend fun dashboards(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Query("view") view: String, @Query("sort") sort: String): List<Dashboard>

    @GET("api/vaults/{id}/dashboards/{dashboardId}/filters")
    suspend fun filters(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("dashboardId") dashboardId: String): List<Filter>

    /** The values a list filter on [field] offers whose labels hold [search]. */
    @GET("api/vaults/{id}/dashboards/{dashboardId}/options")
    suspend fun options(
        @Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("dashboardId") dashboardId: String,
        @Query("selectType") selectType: String, @Query("field") field: String, @Query("q") search: String,
    ): List<Option>

    /** Applies [values] to the dashboard's filters; the answer is its filters after. */
    @POST("api/vaults/{id}/dashboards/{dashboardId}/filters")
    suspend fun apply(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("dashboardId") dashboardId: String, @Body values: List<AppliedFilter>): List<Filter>

    @Serializable
    data class Dashboard(val id: String, val name: String)

    @Serializable
    data class Field(val id: String, val label: String)

    @Serializable
    data class Operator(val key: String, val label: String)

    @Serializable
    data class Filter(
        val field: Field, val operator: Operator, val optional: Boolean = false, val on: Boolean = true,
        val inputType: String, val selectType: String? = null, val values: List<Option> = emptyList(),
    )

    /** A filter's value: [username] for users (none for a group), [subtitle], [info], [type] and [mimeType] for documents. */
    @Serializable
    data class Option(
        val key: String, val label: String, val username: String? = null, val subtitle: String = "",
        val info: String = "", val type: String = "", val mimeType: String? = null,
    )

    /** A filter's values, or none while it is switched off. */
    @Serializable
    data class AppliedFilter(val field: String, val operator: String, val values: List<String>?)
}
