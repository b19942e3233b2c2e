// Stand-in for Firebase Authentication, which no registry here serves: the members the SDK calls.
// A sign-in completes at once with a user whose id token is derived from the provider's token
// (SHA-256 of provider and token), in place of Firebase's own token.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.MessageDigest

open class AuthCredential internal constructor(val provider: String, internal val token: String)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
        AuthCredential("google.com", idToken ?: accessToken ?: "")
}

object FacebookAuthProvider {
    @JvmStatic
    fun getCredential(accessToken: String): AuthCredential = AuthCredential("facebook.com", accessToken)
}

class GetTokenResult internal constructor(val token: String?)

class FirebaseUser internal constructor(private val idToken: String) {
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult(idToken))
}

interface AuthResult {
    val user: FirebaseUser?
}

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        if (credential.token.isBlank()) {
            return Tasks.forException(FirebaseAuthException("The supplied auth credential is empty."))
        }
        val digest = MessageDigest.getInstance("SHA-256").digest("${credential.provider}:${credential.token}".toByteArray())
        val user = FirebaseUser("firebase-" + digest.joinToString("") { "%02x".format(it) })
        currentUser = user
        return Tasks.forResult(object : AuthResult {
            override val user = user
        })
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseAuthException(message: String) : Exception(message)
