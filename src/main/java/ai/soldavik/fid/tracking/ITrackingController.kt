/*
 * Contract for one tracking platform: init and sendLog must be implemented, while the revenue,
 * custom-log, uninstall-token and customer-id calls default to doing nothing.
 */
package ai.soldavik.fid.tracking

import android.content.Context

interface ITrackingController {
    fun init(context: Context)

    fun sendLog(event: String, extraData: String = "", addPrefix: Boolean = true)

    fun sendLogRevenue(event: String, ext: String = "", contentId: String = "", revenue: Long = 0L, currency: String = "") {}

    fun sendCustomLog(event: String, customParam: HashMap<String, Any>, extraData: String = "", addPrefix: Boolean = true) {}

    fun updateTokenUninstall(token: String) {}

    fun setCustomerId(id: String?) {}

}
