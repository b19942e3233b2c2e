/*
 * Holds a player's game server, nickname and level, and writes them to an Android Parcel and reads
 * them back in the same order through CREATOR.
 */
package ai.soldavik.fid.domain.model.payment

import ai.soldavik.fid.base.parcelable.IParcelable
import android.os.Parcel
import android.os.Parcelable

class PlayerInfo(): IParcelable{
    var gameServer: String? = ""
    var nickName: String? = ""
    var level: String = "0"
    constructor(parcel: Parcel) : this() {
        gameServer = parcel.readString()
        nickName = parcel.readString()
        // A null level read from the parcel becomes an empty string, not the "0" default.
        level = parcel.readString() ?: ""
    }

    /**
     * The write order here must match the read order in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gameServer)
        parcel.writeString(nickName)
        parcel.writeString(level)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayerInfo> = object : Parcelable.Creator<PlayerInfo> {
            override fun createFromParcel(source: Parcel): PlayerInfo {
                return PlayerInfo(source)
            }

            override fun newArray(size: Int): Array<PlayerInfo?> {
                return arrayOfNulls(size)
            }
        }
    }


}
