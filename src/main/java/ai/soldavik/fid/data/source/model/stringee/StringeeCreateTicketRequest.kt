/*
 * Request body that creates a ticket in a project with a subject and a list of field values sent
 * under fieldvalues. Every property is optional.
 */
package ai.soldavik.fid.data.source.model.stringee

import ai.soldavik.fid.data.source.BaseApiRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StringeeCreateTicketRequest(

    @Expose
    @SerializedName("project")
    var project: String? = null,

    @Expose
    @SerializedName("subject")
    var subject: String? = null,

    @Expose
    @SerializedName("fieldvalues")
    var fieldValueList: List<StringeeFieldValueData>? = null
) : BaseApiRequest()
