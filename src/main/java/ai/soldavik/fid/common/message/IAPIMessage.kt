/*
 * Turns an APIException into display text. The context may be null, and so may the result.
 */
package ai.soldavik.fid.common.message

import ai.soldavik.fid.domain.APIException
import android.content.Context

interface IAPIMessage {
    fun getAPIMessage(context: Context?, exception: APIException): String?
}
