/*
 * Represents one message in a support conversation, tied to an error by errorId. It records
 * whether the user or an admin sent it, along with its text, images and dates. Instances travel
 * through Android Parcels, written and read field by field in one fixed order. The sender is
 * stored in the parcel as its enum name, while getByValue maps integer codes to senders.
 */
package ai.soldavik.fid.domain.model.support

import ai.soldavik.SoldaVikLog
import ai.soldavik.fid.base.parcelable.IParcelable
import ai.soldavik.fid.domain.model.DateInfo
import android.os.Parcel
import android.os.Parcelable

class SupportChat(): IParcelable {
    enum class SENDER(val value: Int) {
        USER(1),
        ADMIN(2);
        companion object {
            /**
             * Returns the sender whose code matches, so 2 gives ADMIN. Any other value is logged
             * as an error and gives null.
             */
            fun getByValue(value: Int): SENDER? {
                return values().firstOrNull { it.value == value } ?: run {
                    SoldaVikLog.e("SupportChat.SENDER", "Can't find value $value for SupportChat.SENDER")
                    null
                }
            }
        }
    }

    var id: String? = null
    var index: Int = -1
    var errorId: String? = null
    var sender: SENDER = SENDER.USER
    var detail: String? = null
    var imageUriList: List<String> = emptyList()
    var dateInfo: DateInfo? = null

    internal constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        index = parcel.readInt()
        errorId = parcel.readString()
        val senderString = parcel.readString()
        // A null sender name falls back to USER. An unknown name makes valueOf throw
        // IllegalArgumentException.
        this.sender = if (senderString != null) SENDER.valueOf(senderString) else SENDER.USER
        detail = parcel.readString()
        // A null list becomes an empty list, which keeps imageUriList non-null.
        imageUriList = parcel.createStringArrayList() ?: listOf()
        dateInfo = parcel.readParcelable(DateInfo::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(index)
        parcel.writeString(errorId)
        parcel.writeString(sender.name)
        parcel.writeString(detail)
        parcel.writeStringList(imageUriList)
        parcel.writeParcelable(dateInfo, flags)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SupportChat> = object : Parcelable.Creator<SupportChat> {
            override fun createFromParcel(source: Parcel): SupportChat {
                return SupportChat(source)
            }

            override fun newArray(size: Int): Array<SupportChat?> {
                return arrayOfNulls(size)
            }
        }
    }

}
