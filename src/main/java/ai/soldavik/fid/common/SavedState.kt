package ai.soldavik.fid.common

import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import android.view.View

class SavedState : View.BaseSavedState {
    var childrenStates: SparseArray<Any>? = null

    constructor(superState: Parcelable) : super(superState)

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        // When the array is null, nothing follows the superclass data in the parcel.
        if (childrenStates != null)
            out.writeSparseArray(childrenStates)
    }
}
