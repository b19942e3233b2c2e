/*
 * Groups the game error type list and the server list, both starting empty.
 */
package ai.soldavik.fid.domain.model

import ai.soldavik.fid.domain.model.support.GameErrorTypeInfo
import ai.soldavik.fid.domain.model.support.GameServer

class GameErrorDTO {
    var errorTypeList: List<GameErrorTypeInfo> = ArrayList()
    var serverList: List<GameServer> = ArrayList()
}
