/*
 * Mutable holder that pairs a server name with its game's code, name and image.
 */
package ai.soldavik.fid.domain.model.support

class GameServer {
    var portalCode: String? = null
    var gameCode: String? = null
    var name: String? = null
    var gameName: String? = null
    var gameImage: String? = null
}
