/*
 * Parcelable holder of a game code, two optional integers and a device ID. CREATOR rebuilds it
 * through the Parcel constructor, which reads fields in writeToParcel's order.
 */
package ai.soldavik.fid.domain.model.dynamiclink

import ai.soldavik.fid.base.parcelable.IParcelable
import android.os.Parcel
import android.os.Parcelable

class KolFunzy : IParcelable {
    var gameCode: String? = null

    var kolFid: Int? = null

    var osType: Int? = null

    var deviceID: String? = null

    constructor() {}
    constructor(parcel: Parcel) : this() {
        gameCode = parcel.readString()
        // readValue returns the boxed value that writeValue stored, so a null kolFid stays null
        // instead of becoming 0. The as? cast yields null if anything other than an Int comes
        // back.
        kolFid = parcel.readValue(Int::class.java.classLoader) as? Int
        osType = parcel.readValue(Int::class.java.classLoader) as? Int
        deviceID = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gameCode)
        parcel.writeValue(kolFid)
        parcel.writeValue(osType)
        parcel.writeString(deviceID)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KolFunzy> = object : Parcelable.Creator<KolFunzy> {
            override fun createFromParcel(source: Parcel): KolFunzy {
                return KolFunzy(source)
            }

            override fun newArray(size: Int): Array<KolFunzy?> {
                return arrayOfNulls(size)
            }
        }
    }
}
