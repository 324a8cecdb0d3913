package com.google.android.play.core.assetpacks

import androidx.core.os.bundleOf

/** The project's bundle helper, under the merged name the files call it by. */
object b1_2 {
    fun h(vararg pairs: Pair<String, Any?>) = bundleOf(*pairs)
}
