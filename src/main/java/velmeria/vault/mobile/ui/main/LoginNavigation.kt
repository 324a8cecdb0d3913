/*
 * Builds the login screen's argument from a bundle and names the login screen's action to the dev
 * lab screen. When "loginParams" is absent or null, the argument falls back to LoginParams().
 */
package velmeria.vault.mobile.ui.main

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavArgs
import com.velmeria.vault.mobile.limited.R

/** The login screen's argument; none asks for any user. */
data class LoginFragmentArgs(val loginParams: LoginParams) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = LoginFragmentArgs(bundle.getSerializable("loginParams") as LoginParams? ?: LoginParams())
    }
}

object LoginFragmentDirections {
    fun devLabFragment() = ActionOnlyNavDirections(R.id.devLabFragment)
}
