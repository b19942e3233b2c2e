/*
 * Encrypts and decrypts strings with AES-GCM under one 256-bit key that the constructor loads from
 * private preferences or, on first use, generates and stores there. encrypt draws a fresh 12-byte
 * IV for each call and puts it in front of the cipher text. decrypt splits that IV off again, so a
 * text only decrypts under the same stored key.
 */
package ai.soldavik.fid.base.security

import android.content.Context
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM with a random key made once per install and kept in the app's private preferences.
 * The output is Base64 of the IV followed by the cipher text. Never throws: a failure gives null.
 */
class Encryptor(context: Context) {
    /**
     * Read once per instance. If reading or generating fails, the key stays null, and every later
     * encrypt or decrypt then fails inside its try and returns null.
     */
    private val key: SecretKey? = try {
        val preferences = context.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE)
        val stored = preferences.getString(KEY_NAME, null)
        if (stored != null) {
            SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
        } else {
            KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also {
                preferences.edit().putString(KEY_NAME, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).commit()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    fun encrypt(data: String): String? = try {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        // Example: 5 UTF-8 bytes give 12 IV bytes, 5 cipher bytes and 16 tag bytes, 33 in all,
        // which Base64 turns into 44 characters.
        Base64.encodeToString(iv + cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    fun decrypt(data: String): String? = try {
        val bytes = Base64.decode(data, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // A failed tag check, or input shorter than the IV, throws here and the call returns null.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
        String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    private companion object {
        const val KEY_PREF_NAME = "ai.soldavik.fid.key"
        const val KEY_NAME = "FID_KEY"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
