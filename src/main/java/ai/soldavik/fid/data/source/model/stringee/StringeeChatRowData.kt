/*
 * One chat entry in a ticket thread, read from the rows of a chat list. Several JSON keys are
 * renamed, such as note to content, updated to modifiedTime and created to createdTime.
 */
package ai.soldavik.fid.data.source.model.stringee

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StringeeChatRowData {
    @Expose
    @SerializedName("portal")
    var portal: String? = null

    /**
     * Defaults to 0. Because the class has a no-argument constructor, Gson keeps 0 when note_type
     * is absent, while the other fields stay null.
     */
    @Expose
    @SerializedName("note_type")
    var noteType: Int? = 0

    /**
     * An integer flag read from is_internal_note, not a Boolean, so callers compare numbers.
     */
    @Expose
    @SerializedName("is_internal_note")
    var isInternal: Int? = null

    /**
     * Epoch-style numbers are held as Long. The unit is not fixed by this class.
     */
    @Expose
    @SerializedName("updated")
    var modifiedTime: Long? = null

    @Expose
    @SerializedName("ticket_id")
    var ticketId: String? = null

    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("email_parsered")
    var emailParsered: String? = null

    @Expose
    @SerializedName("note")
    var content: String? = null

    @Expose
    @SerializedName("creator_name")
    var creatorName: String? = null

    @Expose
    @SerializedName("creator_avatar")
    var creatorAvatar: String? = null

    @Expose
    @SerializedName("creator")
    var creator: String? = null

    @Expose
    @SerializedName("call_log_id")
    var callLogId: String? = null

    @Expose
    @SerializedName("created")
    var createdTime: Long? = null
}
