package velmeria.vault.mobile.util

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import velmeria.vault.mobile.ui.util.recyclerview.addDivider

/** A divider of drawable [res] between the rows, none after the last. */
fun RecyclerView.addThinDivider(@DrawableRes res: Int) = addDivider(res, showLast = false)
