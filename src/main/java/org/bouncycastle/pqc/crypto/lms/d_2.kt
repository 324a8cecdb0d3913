package org.bouncycastle.pqc.crypto.lms

/**
 * The project's helper that the e-signature view calls under the merged name d_2. Robolectric loads
 * this package outside its sandbox, so nothing here may touch an Android type.
 */
object d_2 {
    /** The signer's name to show; [context] is the caller's, which the name needs not. */
    fun b(signer: String, @Suppress("UNUSED_PARAMETER") context: Any): String = signer
}
