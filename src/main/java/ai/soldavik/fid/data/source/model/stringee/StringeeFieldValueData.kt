package ai.soldavik.fid.data.source.model.stringee

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One custom field of a ticket; the value is a text or a number.
 */
class StringeeFieldValueData(
    @Expose
    @SerializedName("field_name")
    val fieldName: String? = null,

    @Expose
    @SerializedName("field_value")
    val fieldValue: Any? = null
)
