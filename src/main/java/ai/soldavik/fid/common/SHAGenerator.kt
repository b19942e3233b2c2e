/*
 * Computes an HMAC-SHA256 of a string, keyed with a token. Both are taken as UTF-8 bytes. The
 * 32-byte digest is returned as a lowercase hex string of 64 characters.
 */
package ai.soldavik.fid.common

import ai.soldavik.SoldaVikLog
import org.apache.commons.codec.binary.Hex
import java.nio.charset.StandardCharsets
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object SHAGenerator {
    private val TAG = SHAGenerator::class.java.simpleName
    private const val ALGORITHM_HMAC_SHA_256_NAME = "HmacSHA256"
    fun buildSignatureByHMAC256(
        originSignature: String,
        token: String
    ): String {
        // Get an hmac_sha256 Mac instance and initialize with the signing key
        val mac = Mac.getInstance(ALGORITHM_HMAC_SHA_256_NAME)
        // The raw UTF-8 bytes of the token are the key. An empty token makes SecretKeySpec throw
        // IllegalArgumentException.
        val secretKey = SecretKeySpec(
            token.toByteArray(StandardCharsets.UTF_8),
            ALGORITHM_HMAC_SHA_256_NAME
        )
        mac.init(secretKey)
        val signature = String(Hex.encodeHex(mac.doFinal(originSignature.toByteArray(StandardCharsets.UTF_8))))
        SoldaVikLog.d(TAG, signature)
        return signature
    }
}
