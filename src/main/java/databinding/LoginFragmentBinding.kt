/*
 * Binds an already-inflated login screen: bind looks up the main view, the username and password
 * inputs, the switch-user control and the biometrics-login control by id, and keeps them with the
 * root.
 */
package databinding

import android.view.View
import android.widget.EditText
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R

class LoginFragmentBinding(
    private val rootView: View,
    val main: View,
    val loginUsernameInput: EditText,
    val loginPasswordInput: EditText,
    val loginSwitchUser: View,
    val biometricsLogin: View,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * Does not inflate anything; the given view has to hold all five ids.
         */
        @JvmStatic
        fun bind(view: View) = LoginFragmentBinding(
            view, view.findViewById(R.id.main), view.findViewById(R.id.login_username_input),
            view.findViewById(R.id.login_password_input), view.findViewById(R.id.login_switch_user), view.findViewById(R.id.biometrics_login),
        )
    }
}
