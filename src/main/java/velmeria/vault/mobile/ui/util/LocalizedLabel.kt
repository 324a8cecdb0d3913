package velmeria.vault.mobile.ui.util

import android.content.Context

/** The label to show: the app string named [label] if there is one, else [label] itself. */
fun localizedLabel(label: CharSequence, context: Context): CharSequence =
    context.resources.getIdentifier(label.toString(), "string", context.packageName)
        .takeIf { it != 0 }?.let(context::getText) ?: label
