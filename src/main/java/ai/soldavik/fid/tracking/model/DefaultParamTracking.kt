/*
 * Collects the values sent with each tracking event as mutable properties and turns them into a
 * map through Gson's JSON tree. Gson leaves out null properties, and each map key is the property
 * name.
 */
package ai.soldavik.fid.tracking.model

import com.google.gson.Gson

/**
 * The parameters sent with every tracking event.
 */
class DefaultParamTracking {
    var packageName: String? = null
    var clientId: String? = null
    var gameVersion: String? = null
    var sdkVersion: String? = null
    var characterId: String? = null
    var characterName: String? = null
    var characterLevel: String? = null
    var serverId: String? = null
    var userId: String? = null
    var os: String? = null
    var osVersion: String? = null
    var deviceName: String? = null
    var deviceModel: String? = null
    var networkType: String? = null
    var ip: String? = null
    var manufactory: String? = null
    /**
     * This is the only non-null field, so it is always in the map. toMap's boolean check keeps it
     * a Boolean, while every other value becomes a String.
     */
    var emutor: Boolean = false
    var time: String? = null
    var partnerCode: String? = null
    var gameCode: String? = null
    var scope: String? = null
    var extraData: String? = null
    var mobileCarrier: String? = null

    /**
     * The non-null parameters by property name.
     */
    fun toMap(): Map<String, Any> =
        Gson().toJsonTree(this).asJsonObject.entrySet().associate { (key, value) ->
            key to if (value.asJsonPrimitive.isBoolean) value.asBoolean else value.asString
        }
}
