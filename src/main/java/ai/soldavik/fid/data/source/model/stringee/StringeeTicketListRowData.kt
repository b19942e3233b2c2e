/*
 * Gson model for one ticket row. Every property is nullable, so a key absent from the JSON leaves
 * it null. Scalar fields carry times, identity, assignee, contact and integer codes, while each
 * custom_field_ key arrives as a list of strings rather than a single value.
 */
package ai.soldavik.fid.data.source.model.stringee

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StringeeTicketListRowData {

    /**
     * Both times are kept as raw Long values, with no unit conversion in this class.
     */
    @Expose
    @SerializedName("created")
    var createdTime: Long? = null

    @Expose
    @SerializedName("last_modified")
    var modifiedTime: Long? = null

    @Expose
    @SerializedName("subject")
    var subject: String? = null

    @Expose
    @SerializedName("serial")
    var serial: Long? = null

    @Expose
    @SerializedName("assignee")
    var assignee: String? = null

    @Expose
    @SerializedName("assignee_name")
    var assigneeName: String? = null

    @Expose
    @SerializedName("contact")
    var contact: String? = null

    /**
     * contactType, createReason, priority, status and type are raw integer codes, and no meaning
     * is attached to them here.
     */
    @Expose
    @SerializedName("contact_type")
    var contactType: Int? = null

    @Expose
    @SerializedName("create_reason")
    var createReason: Int? = null

    @Expose
    @SerializedName("creator")
    var creator: String? = null

    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("object_type")
    var objectType: String? = null

    @Expose
    @SerializedName("portal")
    var portal: String? = null

    @Expose
    @SerializedName("priority")
    var priority: Int? = null

    @Expose
    @SerializedName("status")
    var status: Int? = null

    @Expose
    @SerializedName("ticket_role")
    var ticketRole: String? = null

    @Expose
    @SerializedName("type")
    var type: Int? = null

    /**
     * Note content arrives as a list, which may be null or empty.
     */
    @Expose
    @SerializedName("note_content")
    var noteContent: List<String>? = null

    /**
     * Each custom_field_ value is a list even for data such as a nickname or user id, so a reader
     * wanting one value must handle a null or empty list before taking an element.
     */
    @Expose
    @SerializedName("custom_field_device")
    var deviceList: List<String>? = null

    @Expose
    @SerializedName("custom_field_nickname")
    var nickNameList: List<String>? = null

    @Expose
    @SerializedName("custom_field_errortype")
    var errorTypeList: List<String>? = null

    @Expose
    @SerializedName("custom_field_content")
    var contentList: List<String>? = null

    @Expose
    @SerializedName("custom_field_userid")
    var userIdList: List<String>? = null

    @Expose
    @SerializedName("custom_field_gamecode")
    var gameCodeList: List<String>? = null

    @Expose
    @SerializedName("custom_field_gameserver")
    var gameServerList: List<String>? = null

    @Expose
    @SerializedName("custom_field_project")
    var projectList: List<String>? = null

    @Expose
    @SerializedName("custom_field_ostype")
    var osTypeList: List<String>? = null

    @Expose
    @SerializedName("custom_field_osversion")
    var osVersionList: List<String>? = null

    /**
     * Images arrive as a list of strings, while GameErrorRequest sends a single image string.
     */
    @Expose
    @SerializedName("custom_field_images")
    var imageUriList: List<String>? = null

    /**
     * The value is read from the key _version_, underscores included.
     */
    @Expose
    @SerializedName("_version_")
    var version: Long? = null

    @Expose
    @SerializedName("ticket_contact_name")
    var ticketContactName: String? = null


}
