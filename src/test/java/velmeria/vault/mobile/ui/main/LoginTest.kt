/*
 * Tests the login screen and biometric sign-in in the launched app. No session is stored, so
 * launching leads to a login request; showLogin waits for that and for the password input. signIn
 * fills both inputs and submits through the keyboard's go action on the password field. The
 * biometric tests put credentials in the biometric repository before launch and drive the prompt
 * with helper functions.
 */
package velmeria.vault.mobile.ui.main

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.biometric.biometricPromptShown
import androidx.biometric.succeedBiometricPrompt
import com.velmeria.vault.mobile.limited.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import velmeria.vault.mobile.AppTest
import velmeria.vault.mobile.coredataapi.biometrics.SoftwareBiometricKeys

class LoginTest : AppTest() {
    /** The login screen, once the session, finding no stored session, asks for a sign-in. */
    private fun showLogin() {
        launch()
        until { loginRequested() && activity.findViewById<View>(R.id.login_password_input) != null }
    }

    private fun signIn(username: String, password: String) {
        activity.findViewById<EditText>(R.id.login_username_input).setText(username)
        // Submission goes through IME_ACTION_GO on the password field, not a button click.
        activity.findViewById<EditText>(R.id.login_password_input).apply { setText(password) }.onEditorAction(EditorInfo.IME_ACTION_GO)
    }

    private fun clickBiometrics() = activity.findViewById<View>(R.id.biometrics_login).performClick()

    @Test
    fun signInWithTheSampleUserSetsTheSessionAndLeavesTheLoginScreen() {
        showLogin()
        signIn("alex", "vault-pass-1")
        until { navController.currentDestination?.id == R.id.libraryFragment }
        assertEquals("alex", container.userSession!!.username)
        // The vault is checked in its own wait after the destination; a sign-in of the sample user
        // lands in vault 3.
        until { container.userSession!!.navGraphScope?.vaultId == 3 }
    }

    @Test
    fun aWrongPasswordShowsTheServersErrorAndStays() {
        showLogin()
        signIn("alex", "wrong")
        until { ShadowToast.getTextOfLatestToast() == "Incorrect username or password." }
        assertEquals(R.id.loginFragment, navController.currentDestination?.id)
        // A failed sign-in creates no session.
        assertNull(container.userSession)
    }

    @Test
    fun biometricSignInWithStoredCredentialsSucceeds() {
        container.biometricRepo.store("alex", "vault-pass-1")
        showLogin()
        clickBiometrics()
        until { biometricPromptShown(activity) }
        succeedBiometricPrompt(activity)
        until { container.userSession?.username == "alex" }
    }

    @Test
    fun aKeyLostToNewBiometricsOpensTheDecryptionErrorDialog() {
        container.biometricRepo.store("alex", "vault-pass-1")
        (container.biometricKeys as SoftwareBiometricKeys).invalidate()
        showLogin()
        clickBiometrics()
        until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(
            activity.getString(R.string.login_biometrics_device_reconfigured_message),
            dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString(),
        )
        // Besides the dialog, the stored biometric username is cleared.
        assertNull(container.biometricRepo.storedUsername())
    }
}
