package velmeria.vault.mobile

import com.velmeria.vault.mobile.limited.R

/** The styleables the views read, under the name the files call them by. */
object ViewStyleable {
    val TaskDueDateView: IntArray get() = R.styleable.TaskDueDateView
}
