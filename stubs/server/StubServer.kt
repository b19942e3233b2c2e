// Stand-in for the identity server, game portal and help desk used by tests and the example.
// One in-process HTTP server on 127.0.0.1 with its state in memory: accounts with PBKDF2 password
// hashes, issued tokens, OTPs "sent by SMS" (the outbox), portal logs and catalogue, help-desk
// tickets and notes, uploaded files. Nothing is canned: accounts come from the registration
// endpoint, the token grants or createAccount(). Not part of the library.
package ai.soldavik.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

class StubServer(var signingKey: String? = System.getenv("FID_SIGNING_KEY")) {

    /** One OTP "sent by SMS"; [phone] is normalised (no leading "+"). */
    data class SentOtp(val phone: String, val otpType: Int, val otp: String)

    /** Access tokens older than this answer 401. */
    var tokenLifetimeSeconds: Long = 3600

    /** The next this many user-info calls answer 401 whatever their token, as for a token that expired on its way. */
    var userInfoRefusals = 0

    /** When false the device-id (guest) grant is refused. */
    var guestLoginEnabled: Boolean = true

    /** Epoch milliseconds for token ages, creation and login days, OTP day counts and ticket times. */
    var clock: () -> Long = { System.currentTimeMillis() }

    private val sent = CopyOnWriteArrayList<SentOtp>()
    private val refLogs = CopyOnWriteArrayList<JsonObject>()
    private val playerLogList = CopyOnWriteArrayList<JsonObject>()
    private val loginLogs = CopyOnWriteArrayList<JsonObject>()
    val outbox: List<SentOtp> get() = sent
    val refAccountLogs: List<JsonObject> get() = refLogs
    val playerLogs: List<JsonObject> get() = playerLogList
    val loginClientLogs: List<JsonObject> get() = loginLogs

    private class Account(val id: Long, val createdAt: Long, var username: String) {
        var phone: String? = null
        val salt = ByteArray(16).also { random.nextBytes(it) }
        var hash: ByteArray? = null
        val loginDays = mutableSetOf<Long>()
    }

    private class Session(
        val account: Account, val amr: String, val issuedAt: Long,
        val access: String, val refresh: String, val idToken: String
    ) {
        var revoked = false
    }

    private class Otp(val code: String) {
        var wrongTries = 0
        var used = false
    }

    private class AuthCode(val account: Account, val challenge: String, val method: String, val redirectUri: String)

    private class Ticket(
        val id: String, val serial: Long, val project: String, val subject: String,
        val fields: Map<String, String>, val created: Long
    ) {
        var status = 0
        var modified = created
    }

    private class Note(val id: String, val ticketId: String, val internal: Int, val text: String, val created: Long)

    private val tokenSecret = ByteArray(32).also { random.nextBytes(it) }
    private val accounts = mutableListOf<Account>()
    private val byDevice = mutableMapOf<String, Account>()
    private val byExternal = mutableMapOf<String, Account>()
    private val sessions = mutableMapOf<String, Session>()
    private val otps = mutableMapOf<Pair<String, Int>, Otp>()
    private val otpRequests = mutableMapOf<String, MutableList<Long>>()
    private val codes = mutableMapOf<String, AuthCode>()
    private val games = mutableListOf<Map<String, Any?>>()
    private val errorTypes = mutableListOf<Pair<Int, String>>()
    private val characters = linkedSetOf<Triple<String, String, String>>()
    private val tickets = mutableListOf<Ticket>()
    private val notes = mutableListOf<Note>()
    private val uploads = mutableMapOf<String, ByteArray>()
    private var server: HttpServer? = null
    private var baseUrl = ""

    /** Starts listening on the port (0: an ephemeral one) and returns "http://127.0.0.1:<port>/". */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun createAccount(phone: String, password: String): Unit = synchronized(this) {
        check(findByPhone(phone) == null) { "$phone is already registered" }
        newAccount(norm(phone)).apply { this.phone = norm(phone); hash = pbkdf2(password, salt) }
    }

    fun lastOtp(phone: String): String? = sent.lastOrNull { it.phone == norm(phone) }?.otp

    fun addGame(
        gameCode: String, gameName: String, gameLink: String? = null, fbFanpage: String? = null,
        fbGroup: String? = null, fbMessenger: String? = null, gameWebLink: String? = null, gameType: String? = null,
        gameDesc: String? = null, gameIMG: String? = null, callBackUrl: String? = null, fbId: String? = null
    ): Unit = synchronized(this) {
        games.removeAll { it["gameCode"] == gameCode }
        val number = games.size + 1
        games += linkedMapOf(
            "stt" to number, "gameID" to number.toLong(), "gameCode" to gameCode, "gameType" to gameType,
            "gameName" to gameName, "gameDesc" to gameDesc, "gameLink" to gameLink, "gameWebLink" to gameWebLink,
            "gameIMG" to gameIMG, "callBackUrl" to callBackUrl, "status" to 1, "fbId" to fbId,
            "fbFanpage" to fbFanpage, "fbGroup" to fbGroup, "fbMessenger" to fbMessenger
        )
    }

    fun addErrorType(type: Int, name: String): Unit = synchronized(this) {
        errorTypes.removeAll { it.first == type }
        errorTypes += type to name
    }

    fun addCharacter(gameCode: String, gameServer: String, nickName: String): Unit =
        synchronized(this) { characters += Triple(gameCode, gameServer, nickName) }

    /** A help-desk agent's reply (is_internal_note 1); a new ticket moves to processing. */
    fun addAdminNote(ticketId: String, text: String): Unit = synchronized(this) {
        val ticket = requireNotNull(tickets.find { it.id == ticketId }) { "no ticket $ticketId" }
        addNote(ticket, 1, text)
        if (ticket.status == 0) ticket.status = 1
    }

    /** The help desk's tickets as its list rows (fields under custom_field_<name>), oldest first. */
    fun ticketRows(): List<Map<String, Any?>> = synchronized(this) { tickets.map(::row) }

    /** The texts of a ticket's notes, oldest first. */
    fun noteTexts(ticketId: String): List<String> = synchronized(this) { notes.filter { it.ticketId == ticketId }.map { it.text } }

    // ---------------------------------------------------------------- routing

    private val routes: Map<String, (Req) -> Reply> = mapOf<String, (Req) -> Reply>(
        "POST /connect/token" to ::token,
        "ANY /connect/userinfo" to ::userInfo,
        "POST /api/account/checkphone" to ::checkPhone,
        "POST /api/account/checkallowprocess" to ::checkAllow,
        "POST /api/account/requestotp-signed" to ::requestOtp,
        "POST /api/account/verifyotp" to ::verifyOtp,
        "POST /api/account/register" to ::register,
        "POST /api/account/forgotpassword" to ::forgotPassword,
        "GET /api/manage/logoutsession" to ::logout,
        "POST /api/manage/changepassword" to ::changePassword,
        "POST /api/guest/accountcomplete" to ::accountComplete,
        "POST /api/manage/updateuserthirthparty" to ::updateThirdParty,
        "GET /home/captcha" to ::captchaPage,
        "POST /home/captcha" to ::captchaDone,
        "GET /home/policy" to ::policyPage,
        "GET /external/challenge" to ::challengePage,
        "ANY /connect/authorize/callback" to ::authorizeCallback,
        "GET /connect/endsession" to ::endSession,
        "POST /api/log/logaccountloginclient" to ::logLoginClient,
        "POST /api/log/loggamecreate" to ::logGameCreate,
        "POST /api/log/logrefaccount" to ::logRefAccount,
        "POST /api/checking/checkr1r3" to ::checkRetention,
        "POST /api/support/getgameinfo" to ::gameInfo,
        "POST /api/support/getgameserver" to ::gameServers,
        "POST /api/support/getgamecharacter" to ::gameCharacters,
        "ANY /api/support/geterrortype" to ::errorTypeList,
        "POST /api/support/uploadimage" to ::uploadImage,
        "GET /uploads/*" to ::download,
        "POST /v1/api/stringeex/get_list_ticket" to ::listTickets,
        "GET /v1/api/stringeex/get_detail_ticket" to ::ticketDetail,
        "POST /v1/api/stringeex/create_ticket" to ::createTicket,
        "PUT /v1/api/stringeex/cancel_ticket/*" to ::cancelTicket,
        "GET /v1/api/stringeex/get_ticket_note" to ::listNotes,
        "POST /v1/api/stringeex/create_ticket_note" to ::createNote
    ).mapKeys { it.key.lowercase() }

    private fun route(req: Req): (Req) -> Reply {
        val key = "${req.method} ${req.path}".lowercase()
        return routes[key] ?: routes["any ${req.path}"]
            ?: routes.entries.firstOrNull { it.key.endsWith("*") && key.startsWith(it.key.dropLast(1)) }?.value
            ?: { errors(404, "not found", 404) }
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val req = Req(exchange)
            synchronized(this) { route(req)(req) }
        } catch (failure: Fail) {
            failure.reply
        } catch (e: Exception) {
            errors(1, e.toString(), 500)
        }
        reply.location?.let { exchange.responseHeaders.add("Location", it) }
        if (reply.body.isNotEmpty()) exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
        exchange.close()
    }

    // ---------------------------------------------------------------- accounts, tokens, OTPs

    private fun norm(phone: String) = phone.trim().removePrefix("+")
    private fun day(millis: Long) = Math.floorDiv(millis, 86_400_000L)
    private fun findByPhone(phone: String?) = phone?.let { p -> accounts.find { it.phone == norm(p) } }
    private fun passwordMatches(account: Account, password: String?) =
        account.hash != null && password != null && MessageDigest.isEqual(account.hash, pbkdf2(password, account.salt))

    private fun newAccount(username: String? = null): Account {
        val id = 100_000L + accounts.size + 1
        return Account(id, clock(), username ?: "user$id").also { accounts += it }
    }

    private fun setPassword(account: Account, password: String?) {
        if (password.isNullOrBlank()) fail(103, "invalid password")
        account.hash = pbkdf2(password, account.salt)
    }

    private fun issue(account: Account, amr: String, form: Map<String, String>): Reply {
        val iat = clock() / 1000
        val jti = { hex(sha256(randomToken())).take(16) }
        val access = jwt(
            linkedMapOf(
                "sub" to account.id.toString(), "iat" to iat, "exp" to iat + tokenLifetimeSeconds,
                "amr" to listOf(amr), "phone_number" to account.phone, "jti" to jti()
            ), tokenSecret
        )
        val idToken = jwt(
            linkedMapOf("sub" to account.id.toString(), "aud" to form["client_id"], "iat" to iat, "jti" to jti()),
            tokenSecret
        )
        val session = Session(account, amr, clock(), access, randomToken(), idToken)
        sessions[access] = session
        return json(
            mapOf(
                "id_token" to idToken, "access_token" to access, "expires_in" to tokenLifetimeSeconds,
                "refresh_token" to session.refresh, "scope" to (form["scope"] ?: "openid"), "token_type" to "Bearer"
            )
        )
    }

    /** The live session of the request's bearer; otherwise a 401 with an empty body. */
    private fun session(req: Req): Session {
        val session = req.bearer?.let { sessions[it] }
        if (session == null || session.revoked || clock() - session.issuedAt >= tokenLifetimeSeconds * 1000) {
            throw Fail(Reply(401))
        }
        return session
    }

    /** Portal calls may come without a bearer; a bearer that is sent must still be valid. */
    private fun optionalSession(req: Req) = if (req.bearer == null) null else session(req)

    private fun invalidGrant(description: String) =
        json(mapOf("error" to "invalid_grant", "error_description" to description), 400)

    private fun externalAccount(scheme: String, subject: String) =
        byExternal.getOrPut(scheme.lowercase() + ":" + subject) { newAccount().apply { username = "${scheme.lowercase()}_$id" } }

    private fun phoneParam(phone: String?) = phone?.takeIf { it.isNotBlank() } ?: fail(3, "phone number is required")
    private fun typeParam(type: String?) = type?.toIntOrNull()?.takeIf { it in 1..3 } ?: fail(1, "unknown OTP type")
    private fun otpsToday(phone: String) = otpRequests[phone].orEmpty().count { day(it) == day(clock()) }

    /** Checks [given] against the latest OTP sent for (phone, type); [consume] spends it on success. */
    private fun checkOtp(phone: String, type: Int, given: String?, consume: Boolean = true) {
        val otp = otps[phone to type] ?: fail(8, "no OTP was sent to this phone number")
        if (otp.wrongTries >= 3) fail(7, "wrong OTP entered too many times")
        if (otp.used) fail(8, "this OTP was already used")
        if (given != otp.code) {
            otp.wrongTries++
            if (otp.wrongTries >= 3) fail(7, "wrong OTP entered too many times") else fail(9, "wrong OTP")
        }
        if (consume) otp.used = true
    }

    private fun accountData(account: Account) = mapOf(
        "id" to account.id, "phone_number" to account.phone, "username" to (account.phone ?: account.username),
        "has_password" to (account.hash != null), "is_ekyc_verified" to false, "email" to null
    )

    /** Gives [account] a phone and password (guest completion and third-party phone update). */
    private fun link(account: Account, phone: String?, password: String?, otp: String?, type: Int?) {
        val normalised = norm(phoneParam(phone))
        if (findByPhone(normalised) != null) fail(5, "phone number already registered")
        if (password.isNullOrBlank()) fail(103, "invalid password")
        checkOtp(normalised, type ?: UPDATE_PHONE, otp)
        account.phone = normalised
        setPassword(account, password)
    }

    // ---------------------------------------------------------------- identity endpoints

    private fun token(req: Req): Reply {
        val form = req.form
        if (form["client_id"].isNullOrBlank()) fail(1, "client_id is required")
        return when (form["grant_type"]) {
            "password" -> {
                val account = findByPhone(form["username"])
                if (account == null || !passwordMatches(account, form["password"])) fail(104, "wrong phone number or password")
                issue(account, "pwd", form)
            }
            "refresh_token" -> {
                val old = sessions.values.find { it.refresh == form["refresh_token"] && !it.revoked }
                    ?: return invalidGrant("unknown or revoked refresh token")
                old.revoked = true
                issue(old.account, old.amr, form)
            }
            "device_id" -> {
                if (!guestLoginEnabled) fail(1, "guest login is disabled")
                val device = form["device_id"]
                val account = if (device.isNullOrBlank()) newAccount() else byDevice.getOrPut(device) { newAccount() }
                if (account.phone == null) account.username = "guest${account.id}"
                issue(account, "device_id", form)
            }
            "external" -> {
                val code = form["code"]
                if (code != null) {
                    val grant = codes.remove(code) ?: return invalidGrant("unknown or used code")
                    val verifier = form["code_verifier"].orEmpty()
                    val derived = if (grant.method.equals("S256", true)) b64url(sha256(verifier)) else verifier
                    if (verifier.isEmpty() || derived != grant.challenge) return invalidGrant("code_verifier does not match")
                    if (form["redirect_uri"] != null && form["redirect_uri"] != grant.redirectUri) {
                        return invalidGrant("redirect_uri does not match")
                    }
                    issue(grant.account, "external", form)
                } else {
                    val subject = form["id_token"]
                    val scheme = form["scheme"]
                    if (subject.isNullOrBlank() || scheme.isNullOrBlank()) fail(1, "id_token and scheme are required")
                    issue(externalAccount(scheme, subject), "external", form)
                }
            }
            else -> json(mapOf("error" to "unsupported_grant_type", "error_description" to "unsupported grant_type"), 400)
        }
    }

    private fun userInfo(req: Req): Reply {
        if (userInfoRefusals > 0) {
            userInfoRefusals--
            throw Fail(Reply(401))
        }
        val account = session(req).account
        return json(
            mapOf(
                "sub" to account.id.toString(), "name" to (account.phone ?: account.username), "picture" to null,
                "preferred_username" to (account.phone ?: account.username), "phone_number" to account.phone,
                "created_at" to account.createdAt / 1000, "ekyc_verified" to false, "card_info" to emptyMap<String, Any>()
            )
        )
    }

    private fun checkPhone(req: Req): Reply {
        val phone = phoneParam(req.query["PhoneNumber"])
        val registered = findByPhone(phone) != null
        when (typeParam(req.query["OTPType"])) {
            REGISTER -> if (registered) fail(5, "phone number already registered") else fail(6, "phone number not registered")
            FORGOT_PASSWORD -> if (!registered) fail(6, "phone number not registered")
            UPDATE_PHONE -> if (registered) fail(5, "phone number already registered")
        }
        return json(mapOf("data" to true))
    }

    private fun checkAllow(req: Req): Reply {
        val phone = norm(phoneParam(req.query["PhoneNumber"]))
        typeParam(req.query["OTPType"])
        if (otpsToday(phone) >= OTP_PER_DAY) fail(11, "OTP limit for today reached")
        return json(mapOf("data" to true))
    }

    private fun requestOtp(req: Req): Reply {
        val phoneSent = phoneParam(req.query["PhoneNumber"])
        val type = typeParam(req.query["OTPType"])
        val key = signingKey?.takeIf { it.isNotEmpty() } ?: fail(1, "the server has no signing key")
        val message = "phone=$phoneSent,type=${req.query["OTPType"]},ts=${req.query["Timestamp"]}"
        val expected = hex(hmacSha256(key.toByteArray(), message))
        val signature = req.query["Signature"].orEmpty()
        if (!MessageDigest.isEqual(expected.toByteArray(), signature.toByteArray())) fail(1, "invalid signature")
        val timestamp = req.query["Timestamp"]?.toLongOrNull()
        if (timestamp == null || abs(System.currentTimeMillis() - timestamp) > 300_000) fail(1, "timestamp out of range")
        val phone = norm(phoneSent)
        if (otpsToday(phone) >= OTP_PER_DAY) fail(11, "OTP limit for today reached")
        otpRequests.getOrPut(phone) { mutableListOf() } += clock()
        val otp = "%06d".format(random.nextInt(1_000_000))
        otps[phone to type] = Otp(otp)
        sent += SentOtp(phone, type, otp)
        return json(mapOf("data" to true))
    }

    private fun verifyOtp(req: Req): Reply {
        val phone = norm(phoneParam(req.query["PhoneNumber"]))
        checkOtp(phone, typeParam(req.query["OTPType"]), req.query["OTP"], consume = false)
        return json(mapOf("data" to true))
    }

    // register and forgotPassword take the password from the form body, never from the URL.
    private fun register(req: Req): Reply {
        val phone = norm(phoneParam(req.query["PhoneNumber"]))
        val password = req.form["Password"]
        if (findByPhone(phone) != null) fail(5, "phone number already registered")
        if (password.isNullOrBlank()) fail(103, "invalid password")
        checkOtp(phone, REGISTER, req.query["Otp"])
        val account = newAccount(phone).apply { this.phone = phone }
        setPassword(account, password)
        return json(mapOf("data" to accountData(account)))
    }

    private fun forgotPassword(req: Req): Reply {
        val account = findByPhone(phoneParam(req.query["PhoneNumber"])) ?: fail(6, "phone number not registered")
        if (req.form["Password"].isNullOrBlank()) fail(103, "invalid password")
        checkOtp(account.phone!!, FORGOT_PASSWORD, req.query["Otp"])
        setPassword(account, req.form["Password"])
        return json(mapOf("errors" to null))
    }

    private fun logout(req: Req): Reply {
        session(req).revoked = true
        return Reply(200, "{}".toByteArray())
    }

    private fun changePassword(req: Req): Reply {
        val account = session(req).account
        val body = req.json
        if (!passwordMatches(account, body.str("oldPassword"))) fail(202, "wrong old password")
        setPassword(account, body.str("password"))
        return json(mapOf("data" to true))
    }

    private fun accountComplete(req: Req): Reply {
        val session = session(req)
        if (session.amr != "device_id") fail(1, "only a guest account can be completed")
        val body = req.json
        link(session.account, body.str("PhoneNumber"), body.str("Password"), body.str("Otp"), body.str("OTPType")?.toIntOrNull())
        return json(mapOf("errors" to null))
    }

    private fun updateThirdParty(req: Req): Reply {
        val session = session(req)
        if (session.amr != "external") fail(1, "only a third-party account can add a phone number this way")
        val body = req.json
        link(session.account, body.str("phoneNumber"), body.str("password"), body.str("otp"), body.str("otpType")?.toIntOrNull())
        return json(mapOf("data" to accountData(session.account)))
    }

    // ---------------------------------------------------------------- identity pages

    private fun captchaPage(req: Req) = html(
        "<form method=\"post\" action=\"/home/captcha\"><input type=\"hidden\" name=\"returnurl\" value=\"" +
            esc(req.query["returnurl"].orEmpty()) + "\"><label><input type=\"checkbox\" name=\"human\" required> " +
            "I am not a robot</label> <button type=\"submit\">Continue</button></form>"
    )

    private fun captchaDone(req: Req): Reply {
        val target = (req.form["returnurl"] ?: req.query["returnurl"])?.takeIf { it.isNotBlank() }
            ?: return html("missing returnurl", 400)
        return redirect(target)
    }

    private fun policyPage(req: Req): Reply {
        fun colour(value: String?, fallback: String): String {
            val clean = value.orEmpty().filter { it.isLetterOrDigit() }
            return when {
                clean.length == 8 && clean.all { it in "0123456789abcdefABCDEF" } -> "#" + clean.drop(2)
                (clean.length == 3 || clean.length == 6) && clean.all { it in "0123456789abcdefABCDEF" } -> "#$clean"
                clean.isNotEmpty() -> clean
                else -> fallback
            }
        }
        return html(
            "<div style=\"background:${colour(req.query["bg"], "#ffffff")};color:${colour(req.query["color"], "#000000")}\">" +
                "<h1>Terms of use and privacy policy</h1><p>Language: ${esc(req.query["l"].orEmpty())}. Your phone " +
                "number and game activity are used only to run your account and answer your support requests.</p></div>"
        )
    }

    private fun challengePage(req: Req): Reply {
        val scheme = req.query["scheme"].orEmpty()
        val returnUrl = req.query["returnUrl"] ?: req.query["returnurl"] ?: ""
        if (!returnUrl.startsWith("/")) return html("bad returnUrl", 400)
        return html(
            "<h1>Sign in with ${esc(scheme)}</h1><form method=\"post\" action=\"${esc(returnUrl)}\">" +
                "<input type=\"hidden\" name=\"scheme\" value=\"${esc(scheme)}\"><label>Account " +
                "<input name=\"subject\" required></label> <button type=\"submit\">Sign in</button></form>"
        )
    }

    private fun authorizeCallback(req: Req): Reply {
        val params = req.query + req.form
        val subject = params["subject"]?.takeIf { it.isNotBlank() } ?: return html("missing subject", 400)
        val redirectUri = params["redirect_uri"]?.takeIf { it.isNotBlank() } ?: return html("missing redirect_uri", 400)
        val challenge = params["code_challenge"]?.takeIf { it.isNotBlank() } ?: return html("missing code_challenge", 400)
        if (params["client_id"].isNullOrBlank() || params["response_type"] != "code") return html("bad request", 400)
        val account = externalAccount(params["scheme"]?.takeIf { it.isNotBlank() } ?: "external", subject)
        val code = randomToken()
        codes[code] = AuthCode(account, challenge, params["code_challenge_method"] ?: "plain", redirectUri)
        return redirect(redirectUri + (if ('?' in redirectUri) "&" else "?") + "code=" + code)
    }

    private fun endSession(req: Req): Reply {
        val hint = req.query["id_token_hint"]
        sessions.values.filter { it.idToken == hint }.forEach { it.revoked = true }
        return req.query["post_logout_redirect_uri"]?.takeIf { it.isNotBlank() }?.let { redirect(it) }
            ?: html("You are signed out.")
    }

    // ---------------------------------------------------------------- game portal

    private val portalOk get() = json(mapOf("responseCode" to 1, "description" to "ok"))

    private fun logLoginClient(req: Req): Reply {
        val account = optionalSession(req)?.account
        loginLogs += req.json
        account?.loginDays?.add(day(clock()))
        return portalOk
    }

    private fun logGameCreate(req: Req): Reply {
        optionalSession(req)
        val body = req.json
        playerLogList += body
        val code = body.str("GameCode")
        val gameServer = body.str("GameServer")
        val nickName = body.str("NickName")
        if (!code.isNullOrBlank() && !gameServer.isNullOrBlank() && !nickName.isNullOrBlank()) {
            characters += Triple(code, gameServer, nickName)
        }
        return portalOk
    }

    private fun logRefAccount(req: Req): Reply {
        optionalSession(req)
        refLogs += req.json
        return portalOk
    }

    private fun checkRetention(req: Req): Reply {
        val account = session(req).account
        val created = day(account.createdAt)
        return json(
            mapOf(
                "totalRow" to 2, "lData" to listOf(
                    mapOf("retentionDay" to 1, "rValue" to (created + 1 in account.loginDays)),
                    mapOf("retentionDay" to 3, "rValue" to (created + 3 in account.loginDays))
                )
            )
        )
    }

    private fun gameInfo(req: Req): Reply {
        optionalSession(req)
        return json(mapOf("lData" to games))
    }

    private fun gameServers(req: Req): Reply {
        optionalSession(req)
        val code = req.json.str("gameCode").orEmpty()
        val game = games.find { (it["gameCode"] as String).equals(code, true) }
        val servers = characters.filter { it.first.equals(code, true) }.map { it.second }.distinct()
        return json(mapOf("lData" to servers.map {
            mapOf(
                "gameCode" to code, "gameIMG" to game?.get("gameIMG"), "gameName" to game?.get("gameName"),
                "gameServer" to it, "portalCode" to null
            )
        }))
    }

    private fun gameCharacters(req: Req): Reply {
        optionalSession(req)
        val body = req.json
        val list = characters.filter {
            it.first.equals(body.str("gameCode"), true) && it.second == body.str("gameServer")
        }.map { mapOf("gameCode" to it.first, "gameServer" to it.second, "nickName" to it.third) }
        return json(mapOf("lData" to list))
    }

    private fun errorTypeList(req: Req): Reply {
        optionalSession(req)
        return json(errorTypes.mapIndexed { i, (type, name) ->
            mapOf("stt" to i + 1, "errorType" to type, "errorTypeName" to name, "status" to 1)
        })
    }

    private fun uploadImage(req: Req): Reply {
        optionalSession(req)
        val files = multipart(req).filter { it.first == "files" && !it.second.isNullOrBlank() }
        if (files.isEmpty()) fail(1, "no files")
        val urls = files.map { (_, fileName, bytes) ->
            val stored = "${uploads.size + 1}-" + fileName!!.replace(Regex("[^A-Za-z0-9._-]"), "_")
            uploads[stored] = bytes
            baseUrl + "uploads/" + stored
        }
        return json(mapOf("responseCode" to 1, "description" to "ok", "extend" to urls.joinToString(";")))
    }

    private fun download(req: Req): Reply {
        val name = URLDecoder.decode(req.rawPath.substringAfterLast('/'), Charsets.UTF_8)
        val bytes = uploads[name] ?: fail(404, "not found", 404)
        return Reply(200, bytes, URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream")
    }

    // ---------------------------------------------------------------- help desk

    private fun fieldOf(ticket: Ticket, name: String): String? = when (name) {
        "status" -> ticket.status.toString()
        "project" -> ticket.fields[name] ?: ticket.project
        else -> ticket.fields[name]
    }

    private fun row(ticket: Ticket): Map<String, Any?> = linkedMapOf<String, Any?>(
        "id" to ticket.id, "status" to ticket.status, "created" to ticket.created,
        "last_modified" to ticket.modified, "serial" to ticket.serial, "subject" to ticket.subject
    ) + ticket.fields.map { (name, value) -> "custom_field_$name" to listOf(value) }

    private fun ticketPage(rows: List<Map<String, Any?>>, total: Int, pages: Int) = json(
        mapOf("r" to 0, "msg" to "ok", "data" to mapOf("rows" to rows, "totalCount" to total, "totalPages" to pages))
    )

    private fun listTickets(req: Req): Reply {
        val body = req.json
        val names = body["field_choose"].strings()
        val conditions = body["field_condition"].strings()
        val values = body["field_value"].strings()
        val found = tickets.filter { ticket ->
            names.indices.all { i ->
                val actual = fieldOf(ticket, names[i]).orEmpty()
                val wanted = values.getOrElse(i) { "" }
                if (conditions.getOrElse(i) { "like" }.equals("like", true)) actual.contains(wanted, true)
                else actual.equals(wanted, true)
            }
        }.sortedByDescending { it.serial }
        val limit = body.str("limit")?.toIntOrNull()?.takeIf { it > 0 } ?: 20
        val page = body.str("page")?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        val rows = found.drop(((page - 1).toLong() * limit).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()).take(limit)
        return ticketPage(rows.map(::row), found.size, (found.size + limit - 1) / limit)
    }

    private fun ticketDetail(req: Req): Reply {
        val rows = tickets.filter { it.id == req.query["id"] }.map(::row)
        return ticketPage(rows, rows.size, rows.size)
    }

    private fun createTicket(req: Req): Reply {
        val body = req.json
        val values = body["fieldvalues"]?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
        val fields = linkedMapOf<String, String>()
        values.filter { it.isJsonObject }.map { it.asJsonObject }.forEach { value ->
            val name = value.str("field_name")
            val text = value.str("field_value")
            if (!name.isNullOrBlank() && text != null) fields[name] = text
        }
        val now = clock() / 1000
        val ticket = Ticket(UUID.randomUUID().toString(), tickets.size + 1L, body.str("project").orEmpty(), body.str("subject").orEmpty(), fields, now)
        tickets += ticket
        return json(
            mapOf(
                "id" to ticket.id, "r" to 0, "msg" to "ok",
                "res_fieldvalues" to mapOf("status" to true, "res" to values, "r" to 0)
            )
        )
    }

    private fun cancelTicket(req: Req): Reply {
        val id = URLDecoder.decode(req.rawPath.substringAfterLast('/'), Charsets.UTF_8)
        val ticket = tickets.find { it.id == id } ?: return json(mapOf("r" to 1, "msg" to "not found"), 404)
        ticket.status = 3
        ticket.modified = clock() / 1000
        return json(mapOf("r" to 0, "msg" to "ok"))
    }

    private fun addNote(ticket: Ticket, internal: Int, text: String) {
        val now = clock() / 1000
        notes += Note((notes.size + 1).toString(), ticket.id, internal, text, now)
        ticket.modified = now
    }

    private fun listNotes(req: Req): Reply {
        val rows = notes.filter { it.ticketId == req.query["ticket"] }.map {
            mapOf(
                "id" to it.id, "ticket_id" to it.ticketId, "is_internal_note" to it.internal,
                "note" to it.text, "created" to it.created, "updated" to it.created
            )
        }
        return json(mapOf("r" to 0, "data" to mapOf("rows" to rows), "totalCount" to rows.size.toString(), "totalPage" to 1))
    }

    private fun createNote(req: Req): Reply {
        val body = req.json
        val ticket = tickets.find { it.id == body.str("ticket_id") }
            ?: return json(mapOf("r" to 1, "msg" to "ticket not found"), 404)
        val text = body.str("note")
        if (text.isNullOrBlank()) return json(mapOf("r" to 1, "msg" to "empty note"), 400)
        addNote(ticket, 0, text)
        return json(mapOf("r" to 0, "msg" to "ok"))
    }

    private companion object {
        const val REGISTER = 1
        const val FORGOT_PASSWORD = 2
        const val UPDATE_PHONE = 3
        const val OTP_PER_DAY = 5
    }
}
