/*
 * Turns a failed Retrofit response into an APIException and returns it for the caller to throw.
 * For a 2xx response whose body signals failure, the body is read back through Gson. For other
 * responses, the error body is parsed, falling back to the status code or the raw text.
 */
package ai.soldavik.fid.data.source

import ai.soldavik.fid.domain.APIException

import com.google.gson.Gson

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Response

internal object ExceptionHelper {

    /**
     * @param response: Retrofit response
     * @return APIException with error code and error message
     */
    fun throwException(response: Response<*>): APIException {
        if (response.isSuccessful) {
            // API returned success but the body carries error data
            try {
                // A default Gson re-serializes the parsed body, so keys follow field names or
                // @SerializedName rather than the snake_case policy; a body that is not an object
                // throws and lands in the catch.
                val jsonTree = Gson().toJsonTree(response.body()).asJsonObject
                return if (jsonTree?.has("msg") == true) {
                    val msg = jsonTree.getAsJsonObject("msg")
                    // Only msg.spec yields PAYMENT_ERROR with that text; a msg without spec gives
                    // a bare UNKNOWN_ERROR.
                    if (msg?.has("spec") == true) {
                        APIException(
                            msg.getAsJsonPrimitive("spec").asString,
                            APIException.PAYMENT_ERROR
                        )
                    } else {
                        APIException(APIException.UNKNOWN_ERROR)
                    }
                } else if (jsonTree?.has("description") == true) {
                    APIException(
                        jsonTree.getAsJsonPrimitive("description").asString,
                        APIException.UNKNOWN_ERROR
                    )
                } else {
                    APIException(APIException.UNKNOWN_ERROR)
                }
            } catch (e: Exception) {
                return APIException(APIException.UNKNOWN_ERROR)
            }
        }
        val httpStatusCode = response.code()
        val errorBody: ResponseBody? = response.errorBody()
        // The error body can be read only once, so it is captured as a string here.
        val errorBodyString: String? = errorBody?.string()
        if (errorBodyString.isNullOrEmpty()) {
            return APIException(httpStatusCode)
        } else {
            try {
                val jsonObject = JSONObject(errorBodyString)
                if (jsonObject.has("errors")) {
                    val errors: JSONArray? = jsonObject.optJSONArray("errors")
                    var code = APIException.UNKNOWN_ERROR
                    var message = ""
                    // Only the first error is used, e.g. errors [{code:1002, message:"Bad"}] gives
                    // ("Bad", 1002); an empty or non-array errors value gives an empty message
                    // with UNKNOWN_ERROR.
                    if (errors != null && errors.length() != 0) {
                        val error: JSONObject? = errors.getJSONObject(0)
                        error?.run {
                            if (has("code")) {
                                code = optInt("code")
                            }
                            if (has("message")) {
                                message = optString("message")
                            }
                        }
                    }
                    return APIException(message, code)
                }
                if (jsonObject.has("error_description")) {
                    return APIException(
                        jsonObject.optString("error_description"),
                        APIException.UNKNOWN_ERROR
                    )
                }
                // Valid JSON with neither key falls back to the HTTP reason phrase and status.
                return APIException(response.message(), response.code())
            } catch (e: Exception) {
                // A body that is not JSON, or a first error that is not an object, returns the raw
                // body text with the HTTP status.
                return APIException(errorBodyString, httpStatusCode)
            }
        }
    }
}
