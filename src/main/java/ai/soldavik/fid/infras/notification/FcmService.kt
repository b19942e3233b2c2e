/*
 * Receives refreshed Firebase Cloud Messaging tokens and passes each new token to the AppsFlyer
 * controller for uninstall tracking, except when the configured flavor is FBANG.
 */
package ai.soldavik.fid.infras.notification

import ai.soldavik.fid.FID
import ai.soldavik.fid.FidConfig
import ai.soldavik.fid.tracking.appsflyer.AppsflyerController
import com.google.firebase.messaging.FirebaseMessagingService

class FcmService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        if (FID.flavor != FidConfig.FLAVOR.FBANG) {
            AppsflyerController.instance.updateTokenUninstall(token)
        }
    }
}
