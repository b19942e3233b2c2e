/*
 * Mutable holder for a game code, server and nickname, all null until set.
 */
package ai.soldavik.fid.domain.model.support

class GameCharacter {
    var gameCode: String? = null
    var gameServer: String? = null
    var nickname: String? = null
}
