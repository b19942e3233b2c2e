package ai.soldavik.fid.base.parcelable

import android.os.Parcelable

/**
 * A Parcelable whose implementations only write their fields.
 */
interface IParcelable : Parcelable {
    override fun describeContents(): Int = 0
}
