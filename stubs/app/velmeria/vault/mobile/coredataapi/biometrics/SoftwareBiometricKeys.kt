// Stand-in for the device's keystore where the host has none (Robolectric): a software AES key in memory.
// invalidate() does what a change of the enrolled biometrics does to the device's key.
package velmeria.vault.mobile.coredataapi.biometrics

import android.security.keystore.KeyPermanentlyInvalidatedException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

class SoftwareBiometricKeys : BiometricKeys {
    private var key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
    private var invalidated = false

    fun invalidate() {
        invalidated = true
    }

    override fun cipher(mode: Int, iv: ByteArray?): Cipher {
        if (invalidated) throw KeyPermanentlyInvalidatedException()
        return Cipher.getInstance("AES/GCM/NoPadding").apply {
            if (iv == null) init(mode, key) else init(mode, key, GCMParameterSpec(128, iv))
        }
    }
}
