/*
 * Filter request for a project's tickets: five string lists sent under field_ keys, plus the page
 * number and the page size.
 */
package ai.soldavik.fid.data.source.model.stringee

import ai.soldavik.fid.data.source.BaseApiRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The five lists are mutable and nullable, so a caller can build filters by adding to them. page
 * and limit have no defaults and must be passed, though null is accepted.
 */
class StringeeTicketListRequest(

    @Expose
    @SerializedName("field_choose")
    var fieldList: MutableList<String>? = null,

    @Expose
    @SerializedName("field_condition")
    var conditionList: MutableList<String>? = null,

    @Expose
    @SerializedName("field_value")
    var valueList: MutableList<String>? = null,

    @Expose
    @SerializedName("field_and")
    var andList: MutableList<String>? = null,

    @Expose
    @SerializedName("field_type")
    var typeList: MutableList<String>? = null,

    @Expose
    @SerializedName("project")
    var project: String? = null,

    @Expose
    @SerializedName("page")
    var page: Int?,

    @Expose
    @SerializedName("limit")
    var limit: Int?

) : BaseApiRequest()
