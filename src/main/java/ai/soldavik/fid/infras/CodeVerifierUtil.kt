/*
 * Generates a PKCE code verifier from 64 random bytes, which base64url without padding turns into
 * 86 characters, inside the 43 to 128 limit. It derives the challenge as the base64url of the
 * SHA-256 digest of the verifier's ASCII bytes.
 */
package ai.soldavik.fid.infras

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * PKCE (RFC 7636) with the S256 method.
 */
object CodeVerifierUtil {
    private const val ENCODING = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

    const val codeVerifierChallengeMethod = "S256"

    fun generateRandomCodeVerifier(): String {
        val bytes = ByteArray(64).also { SecureRandom().nextBytes(it) }
        return Base64.encodeToString(bytes, ENCODING)
    }

    fun deriveCodeVerifierChallenge(codeVerifier: String): String =
        Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.US_ASCII)), ENCODING)
}
