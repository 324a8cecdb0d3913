package com.google.android.gms.internal.measurement

import android.content.Context

object r3_2 {
    /** The label to show: the app string named [label] if there is one, else [label] itself. */
    fun j(label: CharSequence, context: Context): CharSequence =
        context.resources.getIdentifier(label.toString(), "string", context.packageName)
            .takeIf { it != 0 }?.let(context::getText) ?: label
}
