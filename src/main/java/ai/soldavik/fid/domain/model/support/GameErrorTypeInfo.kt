/*
 * Holds an error type's numeric code, name and optional status, and carries them through Android
 * Parcels. The status enum maps to integers through getByValue, while parcel transfer uses the
 * enum's name.
 */
package ai.soldavik.fid.domain.model.support

import ai.soldavik.SoldaVikLog
import ai.soldavik.fid.base.parcelable.IParcelable
import android.os.Parcel
import android.os.Parcelable

class GameErrorTypeInfo(): IParcelable{
    var type: Int = -1
    var name: String? = null

    var status: STATUS? = null

    enum class STATUS(val value: Int) {
//        1. Hoạt động, 0. Xóa
        ACTIVE(1),
        DELETE(0);

        companion object {
            /**
             * Scans the constants for a matching value, so 0 gives DELETE. An unmatched value is
             * logged as an error and yields null.
             */
            fun getByValue(value: Int): STATUS? {
                return values().firstOrNull { it.value == value } ?: run {
                    SoldaVikLog.e("GameErrorType", "Can't find type for value $value")
                    null
                }
            }
        }
    }

    /**
     * Reads name before type, matching the write order in writeToParcel. A null status name leaves
     * status null, and an unknown name makes valueOf throw IllegalArgumentException.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        type = parcel.readInt()

        val statusString = parcel.readString()
        status = if (statusString != null) STATUS.valueOf(statusString) else null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(type)
        parcel.writeString(status?.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GameErrorTypeInfo> = object : Parcelable.Creator<GameErrorTypeInfo> {
            override fun createFromParcel(source: Parcel): GameErrorTypeInfo {
                return GameErrorTypeInfo(source)
            }

            override fun newArray(size: Int): Array<GameErrorTypeInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
