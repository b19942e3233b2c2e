// Stand-in for the type of Xiaomi's GetApps referrer library, which no registry here serves and
// which the AppsFlyer SDK names as an optional dependency. The JVM that runs the tests loads the
// SDK's classes eagerly and needs the type to exist; nothing calls it.
package com.miui.referrer.api

interface GetAppsReferrerStateListener
