/*
 * Models errors shown to the user as a sealed hierarchy in which each case turns itself into text
 * through message. Resource, Api and Known read string resources through the Context, while
 * Generic and Client carry ready text.
 */
package errors

import android.content.Context
import access.AccessReason
import access.GeneralRelease
import access.NoMobileTabs
import androidx.annotation.StringRes
import com.velmeria.vault.mobile.limited.R

/** An error to show the user. */
sealed class ErrorResult {
    /**
     * Each case builds its own text, so callers only need a Context and never a when over the
     * cases.
     */
    abstract fun message(context: Context): String

    data class Resource(@StringRes val resId: Int) : ErrorResult() {
        override fun message(context: Context) = context.getString(resId)
    }

    sealed class Generic : ErrorResult() {
        data class Message(val text: String) : Generic() {
            override fun message(context: Context) = text
        }
    }

    /** An error the app found itself, without asking the server. */
    sealed class Client : ErrorResult() {
        data class Message(val text: String) : Client() {
            override fun message(context: Context) = text
        }
    }

    sealed class Api : ErrorResult() {
        /** The server's refusal [apiError]. */
        data class Failure(val apiError: Any) : Api() {
            override fun message(context: Context) = context.getString(R.string.no_access_selected_vault_message)
        }
    }

    sealed class Known : ErrorResult() {
        /** The server refuses the vault for [reason]. */
        data class Reason(val reason: AccessReason) : Known() {
            override fun message(context: Context) = context.getString(
                when (reason) {
                    // Only these two reasons get their own text. Every other AccessReason falls
                    // back to the general no-access message, the same one Api.Failure shows.
                    NoMobileTabs -> R.string.no_access_no_mobile_tabs
                    GeneralRelease -> R.string.no_access_general_release_message
                    else -> R.string.no_access_selected_vault_message
                }
            )
        }
    }
}
