// Stand-in for Firebase Analytics, which no registry here serves: the members the SDK calls, each
// writing the event to the Android log (tag "FirebaseAnalytics") in place of sending it.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "logEvent $name ${params?.keySet()?.sorted()?.associateWith { params.get(it) }}")
    }

    fun setUserId(id: String?) {
        Log.i(TAG, "setUserId $id")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
