/*
 * Describes a reported game error with its player, type, text, images, device details, progress
 * status and dates, and moves it across Android Parcels. writeToParcel and the Parcel constructor
 * must handle the fields in the same order. The nested GameErrorTypeInfo and DateInfo objects are
 * written as parcelables and read back with their own class loaders.
 */
package ai.soldavik.fid.domain.model.support

import ai.soldavik.fid.base.parcelable.IParcelable
import ai.soldavik.fid.domain.model.DateInfo
import android.os.Parcel
import android.os.Parcelable

class GameError() : IParcelable {
    enum class STATUS {
        CREATED,
        PROCESSING,
        PENDING,
        DONE;
    }
    var id: String? = null
    /**
     * Stays -1 until it is set or read from a parcel.
     */
    var serial: Long = -1
    var gameCode: String? = null
    var gameServer: String? = null
    var nickName: String? = null
    var typeInfo: GameErrorTypeInfo? = null
    var description: String? = null
    var imageUriList: List<String> = emptyList()
    var osType: Int = -1
    var osVersion: String? = null
    var device: String? = null
    var status: STATUS = STATUS.CREATED
    var dateInfo: DateInfo? = null

    internal constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        serial = parcel.readLong()
        gameCode = parcel.readString()
        gameServer = parcel.readString()
        nickName = parcel.readString()
        // The class loader lets the nested parcelable's CREATOR be found. Reads must follow the
        // write order in writeToParcel exactly.
        typeInfo = parcel.readParcelable(GameErrorTypeInfo::class.java.classLoader)
        description = parcel.readString()
        // A null list read from the parcel becomes an empty list, so imageUriList stays non-null.
        imageUriList = parcel.createStringArrayList() ?: listOf()
        osType = parcel.readInt()
        osVersion = parcel.readString()
        device = parcel.readString()
        // Status is stored as its enum name. A null name restores CREATED, and a name that matches
        // no constant makes valueOf throw IllegalArgumentException.
        val statusString = parcel.readString()
        status = if (statusString != null) STATUS.valueOf(statusString) else STATUS.CREATED

        dateInfo = parcel.readParcelable(DateInfo::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeLong(serial)
        dest.writeString(gameCode)
        dest.writeString(gameServer)
        dest.writeString(nickName)
        dest.writeParcelable(typeInfo, flags)
        dest.writeString(description)
        dest.writeStringList(imageUriList)
        dest.writeInt(osType)
        dest.writeString(osVersion)
        dest.writeString(device)
        dest.writeString(status.name)
        dest.writeParcelable(dateInfo, flags)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GameError> = object : Parcelable.Creator<GameError> {
            override fun createFromParcel(source: Parcel): GameError {
                return GameError(source)
            }

            override fun newArray(size: Int): Array<GameError?> {
                return arrayOfNulls(size)
            }
        }
    }


}
