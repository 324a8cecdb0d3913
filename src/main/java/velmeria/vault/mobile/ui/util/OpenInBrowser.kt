package velmeria.vault.mobile.ui.util

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velmeria.vault.mobile.limited.R
import container.PreferenceStore
import container.appContainer

/** Where the user's "always open in the browser" answer is kept, by what opens. */
enum class OpenInBrowserUserPreferenceKey { ALWAYS_OPEN_IN_BROWSER_TASK, ALWAYS_OPEN_IN_BROWSER_NOTIFICATION }

/** Opens [url] in the browser once the user agrees; "Always" keeps the answer under [key] in [preferences] and asks no more. */
/** Opens [url] in the browser: at once without a [key] (the user already chose to), else as the 4-argument form asks. */
fun Fragment.openInBrowser(url: String, key: OpenInBrowserUserPreferenceKey?) =
    if (key == null) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) else openInBrowser(this, url, key, appContainer().userPreferences())

fun openInBrowser(fragment: Fragment, url: String, key: OpenInBrowserUserPreferenceKey, preferences: PreferenceStore) {
    val context = fragment.requireContext()
    val open = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    if (preferences.get(key.name) == "true") return open()
    MaterialAlertDialogBuilder(context)
        .setMessage(R.string.open_in_browser_message)
        .setPositiveButton(R.string.open_in_browser) { _, _ -> open() }
        .setNeutralButton(R.string.open_in_browser_always) { _, _ ->
            preferences.put(key.name, "true")
            open()
        }
        .setNegativeButton(R.string.button_cancel, null)
        .show()
}

/** The confirm alert before leaving the app, shown over [fragment]. */
open class OpenWebAlert(val fragment: Fragment)

fun openInBrowser(url: String, key: OpenInBrowserUserPreferenceKey, preferences: PreferenceStore, alert: OpenWebAlert) =
    openInBrowser(alert.fragment, url, key, preferences)
