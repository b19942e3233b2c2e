/*
 * Reads facts about the device and the host app on demand, with nothing cached. Context-based
 * values go through FID.applicationContext on each access and come back null when it is null, or
 * "none" for network. Values from Build need no context.
 */
package ai.soldavik.fid.infras

import ai.soldavik.fid.FID
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * What the device and the host app say about themselves; values read at each access.
 */
class DeviceInfo {
    private val context: Context?
        get() = FID.applicationContext

    /**
     * On Android 8 and later ANDROID_ID is scoped to the app signing key and user, so different
     * apps see different values.
     */
    @get:SuppressLint("HardwareIds")
    val deviceId: String?
        get() = context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }

    val deviceName: String?
        get() = "${Build.MANUFACTURER} ${Build.MODEL}"

    val deviceModel: String?
        get() = Build.MODEL

    val os: String = "Android"

    /**
     * Sent as device_os.
     */
    val system: String = "android"

    /**
     * 1 is Android on the game portal.
     */
    val osType: Int? = 1

    val osVersion: String?
        get() = Build.VERSION.RELEASE

    /**
     * The same value as osVersion; the app's own version is in gameVersion.
     */
    val buildVersionName: String?
        get() = osVersion

    val gameVersion: String?
        get() = context?.let {
            // getPackageInfo can throw NameNotFoundException, and any failure gives null.
            try {
                it.packageManager.getPackageInfo(it.packageName, 0).versionName
            } catch (e: Exception) {
                null
            }
        }

    val network: String
        get() {
            // Uses the deprecated NetworkInfo API. For example, a connected Wi-Fi network gives
            // "wifi", no active network or an unconnected one gives "none", and other types such
            // as Ethernet give "other".
            val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            @Suppress("DEPRECATION")
            val info = manager?.activeNetworkInfo
            @Suppress("DEPRECATION")
            return when {
                info == null || !info.isConnected -> "none"
                info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
                info.type == ConnectivityManager.TYPE_MOBILE -> "mobile"
                else -> "other"
            }
        }

    fun getPackageName(): String? = context?.packageName

    fun getManufacturer(): String = Build.MANUFACTURER

    /**
     * A check on build strings that is true as soon as any one marker matches, such as a
     * fingerprint starting with "generic".
     */
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")

    /**
     * The first address of a network interface that is not the loopback, "" without one.
     */
    fun getIPLan(useIPv4: Boolean): String = try {
        // Interfaces are scanned in enumeration order. useIPv4 true picks the first Inet4Address;
        // false picks the first non-IPv4 address, whose IPv6 text may carry a scope suffix such as
        // %wlan0.
        NetworkInterface.getNetworkInterfaces().toList()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && (it is Inet4Address) == useIPv4 }
            ?.hostAddress ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * Uses the context passed in rather than FID.applicationContext; the result is empty when
     * there is no telephony service.
     */
    fun getMobileCarrier(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""
}
