/*
 * Gson model for a ticket update reply holding only code and message, with no isSuccessful
 * override of its own.
 */
package ai.soldavik.fid.data.source.model.stringee

import ai.soldavik.fid.data.source.BaseApiResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StringeeUpdateTicketResponse : BaseApiResponse() {

    @Expose
    @SerializedName("r")
    val code: Int? = null

    @Expose
    @SerializedName("msg")
    val message: String? = null

}
