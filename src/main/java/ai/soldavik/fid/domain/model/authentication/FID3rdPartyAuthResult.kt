/*
 * Holds an authorization code and its code verifier and passes them between Android components as
 * a Parcel. CREATOR rebuilds instances through the Parcel constructor, which must read fields in
 * the same order writeToParcel writes them.
 */
package ai.soldavik.fid.domain.model.authentication

import ai.soldavik.fid.base.parcelable.IParcelable
import android.os.Parcel
import android.os.Parcelable

class FID3rdPartyAuthResult : IParcelable {
    var code: String? = null

    var codeVerifier: String? = null

    constructor() {}

    /**
     * Reads code first, then codeVerifier, matching writeToParcel; a null string that was written
     * comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        code = parcel.readString()
        codeVerifier = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(codeVerifier)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FID3rdPartyAuthResult> = object : Parcelable.Creator<FID3rdPartyAuthResult> {
            override fun createFromParcel(source: Parcel): FID3rdPartyAuthResult {
                return FID3rdPartyAuthResult(source)
            }

            override fun newArray(size: Int): Array<FID3rdPartyAuthResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
