// Stand-in for the crash-reporting service, which can't be had here: a report goes to the device's log.
package velmeria.vault.mobile.services

import android.util.Log

object CrashlyticsReportingService {
    fun recordException(exception: Throwable, context: () -> String) = Log.e("CrashReport", context(), exception)
}
