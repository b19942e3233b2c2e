/*
 * Passes the request's player info to the authentication repository for logging and returns its
 * Boolean result.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.payment.PlayerInfo

class LogPlayerInfoAction : BaseAction<LogPlayerInfoAction.LogPlayerInfoRV, Boolean>() {
    override suspend fun execute(requestValue: LogPlayerInfoRV): Boolean {
        return RepoFactory.getAuthenticationRepo().logPlayerInfo(requestValue.playerInfo)
    }

    class LogPlayerInfoRV : RequestValue {
        /**
         * Stays null unless the caller sets it, and is passed on as it is.
         */
        var playerInfo: PlayerInfo? = null
    }
}
