package loginresult

/** How a sign-in came about, which decides where the app goes next. */
sealed class VaultLoginResult {
    data class Success(val username: String, val vaultId: Int) : VaultLoginResult()
    data class Refresh(val isNewUser: Boolean, val vaultId: Int?, val username: String?) : VaultLoginResult()
    object Unknown : VaultLoginResult()
}
