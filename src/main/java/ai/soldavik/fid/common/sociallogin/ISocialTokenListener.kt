/*
 * Receives a social login's token, an optional code, or the failure.
 */
package ai.soldavik.fid.common.sociallogin

interface ISocialTokenListener {
    fun onSuccess(token: String, code: String? = null)
    fun onFailed(e: Exception?)
}
