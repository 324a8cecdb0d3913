package errors

import android.content.Context
import androidx.annotation.StringRes

/** An error to show the user. */
sealed class ErrorResult {
    abstract fun message(context: Context): String

    data class Resource(@StringRes val resId: Int) : ErrorResult() {
        override fun message(context: Context) = context.getString(resId)
    }

    sealed class Generic : ErrorResult() {
        data class Message(val text: String) : Generic() {
            override fun message(context: Context) = text
        }
    }
}
