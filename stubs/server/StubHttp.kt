// Stand-in for the identity server, game portal and help desk used by tests and the example:
// request/reply plumbing and the small crypto helpers (password hashing, JWT-shaped tokens, PKCE)
// that StubServer.kt uses. Not part of the library.
package ai.soldavik.stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

internal val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
internal val random = SecureRandom()

/** One request, read once: lower-cased path for routing, decoded query, raw body. */
internal class Req(exchange: HttpExchange) {
    val method: String = exchange.requestMethod.uppercase()
    val rawPath: String = exchange.requestURI.rawPath ?: "/"
    val path: String = rawPath.lowercase()
    val query: Map<String, String> = parseForm(exchange.requestURI.rawQuery)
    val body: ByteArray = exchange.requestBody.readBytes()
    val contentType: String = exchange.requestHeaders.getFirst("Content-Type") ?: ""
    val bearer: String? = exchange.requestHeaders.getFirst("Authorization")
        ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }

    val text: String get() = String(body, Charsets.UTF_8)

    /** The body as a url-encoded form; empty when the body is not a form. */
    val form: Map<String, String>
        get() = if (contentType.startsWith("application/x-www-form-urlencoded", true)) parseForm(text) else emptyMap()

    /** The body as a JSON object; empty for an empty or non-object body (query-only POSTs send none). */
    val json: JsonObject
        get() = runCatching { JsonParser.parseString(text) }.getOrNull()
            ?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
}

internal class Reply(
    val status: Int,
    val body: ByteArray = ByteArray(0),
    val contentType: String = "application/json; charset=utf-8",
    val location: String? = null
)

/** Thrown by a handler to answer at once with [reply]. */
internal class Fail(val reply: Reply) : RuntimeException()

internal fun json(body: Any?, status: Int = 200) = Reply(status, gson.toJson(body).toByteArray())
internal fun errors(code: Int, message: String, status: Int = 400) =
    json(mapOf("errors" to listOf(mapOf("code" to code, "message" to message))), status)
internal fun fail(code: Int, message: String, status: Int = 400): Nothing = throw Fail(errors(code, message, status))
internal fun html(body: String, status: Int = 200) =
    Reply(status, "<!doctype html><html><body>$body</body></html>".toByteArray(), "text/html; charset=utf-8")
internal fun redirect(location: String) = Reply(302, location = location)

internal fun parseForm(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
    .associate {
        val key = it.substringBefore('=')
        val value = if ('=' in it) it.substringAfter('=') else ""
        URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
    }

internal fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }
    ?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

internal fun JsonElement?.strings(): List<String> =
    if (this == null || !isJsonArray) emptyList() else asJsonArray.map { if (it.isJsonNull) "" else it.asString }

internal fun esc(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

internal fun b64url(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

internal fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

internal fun randomToken(bytes: Int = 32) = b64url(ByteArray(bytes).also { random.nextBytes(it) })

internal fun hmacSha256(key: ByteArray, message: String): ByteArray =
    Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(message.toByteArray())

internal fun sha256(text: String): ByteArray = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())

internal fun pbkdf2(password: String, salt: ByteArray): ByteArray =
    SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        .generateSecret(PBEKeySpec(password.toCharArray(), salt, 20_000, 256)).encoded

/**
 * A signed "header.payload.signature" token. The payload JSON is spaced out until its base64url
 * form has no '-' or '_' and needs no padding, so a reader using the standard alphabet decodes it
 * too.
 */
internal fun jwt(claims: Map<String, Any?>, secret: ByteArray): String {
    val header = b64url("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
    val members = claims.filterValues { it != null }.map { (k, v) -> gson.toJson(k) + ":" + gson.toJson(v) }
    var payload = ""
    for (attempt in 0 until 500) {
        val text = StringBuilder("{")
        members.forEachIndexed { i, member ->
            if (i > 0) text.append(',')
            text.append(" ".repeat(random.nextInt(3))).append(member)
        }
        while ((text.length + 1) % 3 != 0) text.append(' ')
        payload = b64url(text.append('}').toString().toByteArray())
        if ('-' !in payload && '_' !in payload) break
    }
    return "$header.$payload." + b64url(hmacSha256(secret, "$header.$payload"))
}

/** Splits a multipart/form-data body into (field name, file name, bytes) parts. */
internal fun multipart(req: Req): List<Triple<String, String?, ByteArray>> {
    val boundary = req.contentType.substringAfter("boundary=", "").trim('"', ' ').takeIf { it.isNotEmpty() }
        ?: return emptyList()
    val raw = String(req.body, Charsets.ISO_8859_1)
    return raw.split("--$boundary").drop(1).filter { !it.startsWith("--") && "\r\n\r\n" in it }.map { part ->
        val head = part.substringBefore("\r\n\r\n")
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        val name = Regex("""\bname="([^"]*)"""").find(head)?.groupValues?.get(1) ?: ""
        val fileName = Regex("""filename="([^"]*)"""").find(head)?.groupValues?.get(1)
        Triple(name, fileName, content.toByteArray(Charsets.ISO_8859_1))
    }
}
