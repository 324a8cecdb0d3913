package velmeria.vault.mobile.ui.view

import android.content.Context
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

/** An image span whose drawable is drawn at [width] x [height] pixels. */
class SizedImageSpan(context: Context, @DrawableRes drawableRes: Int, width: Int, height: Int) :
    ImageSpan(AppCompatResources.getDrawable(context, drawableRes)!!.apply { setBounds(0, 0, width, height) })
