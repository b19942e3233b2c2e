/*
 * Holds a View's saved state plus a SparseArray of its children's states. The array is written to
 * a Parcel after the superclass's part and read back in the same position, so the write and read
 * order must stay matched. CREATOR lets the framework rebuild the object, with or without a class
 * loader.
 */
package ai.soldavik.fid.common

import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import android.view.View

class SavedState : View.BaseSavedState {
    /**
     * Stays null until the caller fills it or the Parcel constructor reads it.
     */
    var childrenStates: SparseArray<Any>? = null

    constructor(superState: Parcelable) : super(superState)

    constructor(source: Parcel, loader: ClassLoader?) : super(source, loader) {
        childrenStates = source.readSparseArray(loader)
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        // A null array is written as a null marker, so the reader always finds one.
        out.writeSparseArray(childrenStates)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.ClassLoaderCreator<SavedState> {
            override fun createFromParcel(source: Parcel, loader: ClassLoader?) = SavedState(source, loader)
            // With no loader, null is passed on to readSparseArray.
            override fun createFromParcel(source: Parcel) = SavedState(source, null)
            override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
        }
    }
}
