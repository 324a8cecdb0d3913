package velmeria.vault.mobile.ui.main

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.velmeria.vault.mobile.limited.R

/** Hands the typed username to the view model. */
class UsernameWatcher(private val fragment: LoginFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) = fragment.loginViewModel.onUsernameChanged(s.toString())
}

/** Hands the typed password to the view model. */
class PasswordWatcher(private val fragment: LoginFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) = fragment.loginViewModel.onPasswordChanged(s.toString())
}

/** The keyboard's action: on the username field (0) it moves to the password, on the password field (1) it signs in. */
class PasswordEditorAction(private val fragment: LoginFragment, private val field: Int) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (field == 0) fragment.requireView().findViewById<View>(R.id.login_password_input).requestFocus()
        else fragment.loginViewModel.login()
        return true
    }
}

/** Switch user (0) or biometric sign-in (1). */
class ClickAction(private val fragment: LoginFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) = if (action == 0) fragment.loginViewModel.switchUser() else fragment.loginViewModel.requestBiometrics()
}
