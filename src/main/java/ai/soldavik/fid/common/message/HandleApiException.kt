/*
 * Turns an APIException into a message for the user. A network error code or an empty message maps
 * to an app string resource; any other message is passed through as it is.
 */
package ai.soldavik.fid.common.message

import ai.soldavik.fid.R
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.domain.APIException
import android.content.Context

object HandleApiException : IAPIMessage {
    override fun getAPIMessage(context: Context?, exception: APIException): String? {
        return when {
            exception.code == APIException.NETWORK_ERROR -> getAppString(
                R.string.fid_network_error,
                context
            )
            // Checked only after the network code, so a network error gets the network string even
            // when it carries its own message.
            exception.message.isNullOrBlank() -> getAppString(R.string.fid_unknown_error, context)
            else -> exception.message
        }
    }
}
