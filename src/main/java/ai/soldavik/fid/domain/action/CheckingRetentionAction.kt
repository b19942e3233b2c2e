/*
 * Fetches the user's retention data from the authentication repository and sends a tracking event
 * for each day-1 or day-3 entry not yet marked in stored preferences. It then saves the fetched
 * object, with its flags, as the new stored state.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.checkingRetention.CheckingRetention
import ai.soldavik.fid.tracking.SoldaVikTracking

class CheckingRetentionAction : BaseAction<BaseAction.VoidRequest, CheckingRetention>() {

    override suspend fun execute(requestValue: VoidRequest): CheckingRetention {
        val checkingRetention = RepoFactory.getAuthenticationRepo().checkingRetention()
        checkRetention(checkingRetention)
        return checkingRetention
    }

    private fun checkRetention(checkingRetention: CheckingRetention) {
        // The stored flags carry over into the fetched object, so a logged event stays logged.
        FIDPreferences.userCheckingRetention?.let { checkingRetention.checkR1 = it.checkR1; checkingRetention.checkR3 = it.checkR3 }
        if (checkingRetention.checkingRetentionList?.isNotEmpty() == true) {
            checkingRetention.checkingRetentionList?.forEach {
                if (it.retentionDay == 1) {
                    // The check reads the previously stored object, not the fetched one. With
                    // nothing stored yet, both events can be sent.
                    if (FIDPreferences.userCheckingRetention?.checkR1 == false || FIDPreferences.userCheckingRetention == null) {
                        checkingRetention.checkR1 = true
                        SoldaVikTracking.sendLogEvent("retention_d1")
                    }
                }
                if (it.retentionDay == 3) {
                    if (FIDPreferences.userCheckingRetention?.checkR3 == false || FIDPreferences.userCheckingRetention == null) {
                        checkingRetention.checkR3 = true
                        SoldaVikTracking.sendLogEvent("retention_d3")
                    }
                }
            }
        }
        // Saving after the loop keeps the flags set above, so a later run sees checkR1 or checkR3
        // true and skips that day's event.
        FIDPreferences.userCheckingRetention = checkingRetention
    }
}
