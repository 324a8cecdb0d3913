/*
 * Filter option for a user or group, with its own display label and filter key.
 */
package dashboard.filter.option

data class FilterUserGroupValueOption(
    override val key: String,
    val displayLabel: String,
    val filterKey: String,
    val name: String,
    val username: String?
) : FilterValueOption {
    /**
     * This flag is computed once, when the option is created.
     */
    val usernameEmpty: Boolean = username.isNullOrBlank()

    override fun filterKeyValue(): String = filterKey

    override fun displayLabelValue(): String = displayLabel
}
