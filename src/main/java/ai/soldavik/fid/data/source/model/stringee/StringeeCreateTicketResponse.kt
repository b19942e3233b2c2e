/*
 * Result of creating a ticket: the new id, an r code, a message, and a nested result for the
 * submitted field values.
 */
package ai.soldavik.fid.data.source.model.stringee

import ai.soldavik.fid.data.source.BaseApiResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StringeeCreateTicketResponse : BaseApiResponse() {
    @Expose
    @SerializedName("id")
    val id: String? = null

    @Expose
    @SerializedName("r")
    val code: Int? = null

    @Expose
    @SerializedName("msg")
    val message: String? = null

    @Expose
    @SerializedName("res_fieldvalues")
    val fieldValueResult: StringeeFieldValueResultData? = null

    /**
     * Success needs code 0, and then a nested result, if one is present, must also have code 0.
     * For example, code 0 with a nested code of 1 fails, while code 0 with no nested result
     * passes.
     */
    override fun isSuccessful(): Boolean {
        if (code == 0) {
            fieldValueResult?.let {
                return it.code == 0
            } ?: run {
                return true
            }
        }
        return false
    }
}
