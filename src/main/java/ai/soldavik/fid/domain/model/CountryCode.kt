/*
 * Describes a country entry, with a name, a COUNTRY_CODE enum and a dial code. It parcels these as
 * three strings in a fixed order and builds a path to the country's image in the app assets.
 */
package ai.soldavik.fid.domain.model

import ai.soldavik.fid.base.parcelable.IParcelable

import android.os.Parcel
import android.os.Parcelable

class CountryCode() : IParcelable {

    var name: String? = null
    var code: COUNTRY_CODE? = null
    var dialCode: String? = null

    constructor(parcel: Parcel) : this() {
        with(parcel) {
            name = readString()
            // The enum is stored as its name. A null string stays null, and valueOf throws
            // IllegalArgumentException if the string names no constant.
            code = readString()?.let { COUNTRY_CODE.valueOf(it) }
            dialCode = readString()
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(name)
            writeString(code?.name)
            writeString(dialCode)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CountryCode> = object : Parcelable.Creator<CountryCode> {
            override fun createFromParcel(source: Parcel): CountryCode {
                return CountryCode(source)
            }

            override fun newArray(size: Int): Array<CountryCode?> {
                return arrayOfNulls(size)
            }
        }
    }

    val countryImageUri: String
        get() {
            val param = code?.value
            return if (param.isNullOrEmpty()) "" else "file:///android_asset/country_images/$param.png"
        }
}
