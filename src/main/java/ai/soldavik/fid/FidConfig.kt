package ai.soldavik.fid

import ai.soldavik.SoldaVikLog
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.InputStreamReader

class FidConfig {

    var clientId = ""
    var partnerCode = ""
    var gameCode = ""
    var merchant = ""
    var scope = ""
    var environment: ENVIRONMENT = ENVIRONMENT.RELEASE

    var serverClientId: String = ""
    var facebookAppId: String = ""
    var facebookClientId: String = ""
    var projectFirebase: String = ""
    var appsflyerDevKey: String = ""

    /**
     * When set, the base URL (ending with "/") that replaces the fixed hosts of the identity
     * server, the game portal and the help desk, such as a server on this machine.
     */
    var serverUrl: String = ""

    enum class ENVIRONMENT {
        INTERNAL,
        DEV,
        RELEASE;

        companion object {
            /**
             * Unknown environment names fall back to RELEASE instead of failing the whole config
             * parse.
             */
            val gsonTypeAdapter = object : TypeAdapter<ENVIRONMENT>() {
                // The writer has already written the field's name; a null value is written as null.
                override fun write(out: JsonWriter?, value: ENVIRONMENT?) {
                    out?.value(value?.name)
                }

                override fun read(reader: JsonReader?): ENVIRONMENT {
                    return reader?.nextString()?.let {
                        try {
                            valueOf(it)
                        } catch (e: IllegalArgumentException) {
                            RELEASE
                        }
                    } ?: RELEASE
                }

            }
        }

    }

    enum class FLAVOR(var value: String) {
        FBANG("Fbang"),
        FUNZY("Funzy"),
        RACING("Racing")
    }

    companion object {
        const val HOTLINE = "1900123456"
        const val MAX_ERROR_IMAGE_COUNT = 5
        /**
         * 2 * 1024 * 1024 = 2,097,152 bytes, or 2 MiB.
         */
        const val MAX_ERROR_IMAGE_SIZE = 2 * 1024 * 1024

        /**
         * Reads fid_config.json from assets. Any exception, such as a null context, a missing file
         * or malformed JSON, is swallowed and a default FidConfig is returned, so callers always
         * get an instance.
         */
        fun parseData(): FidConfig {
            try {
                val context = FID.applicationContext
                val stream = context?.assets?.open("fid_config.json")
                val reader = InputStreamReader(stream)
                val gson =
                    GsonBuilder()
                        .registerTypeAdapter(ENVIRONMENT::class.java, ENVIRONMENT.gsonTypeAdapter)
                        .create()
                // Fields missing from the JSON keep their defaults: empty strings and RELEASE.
                // use closes the reader, and the asset stream with it, also when parsing throws.
                return reader.use { gson.fromJson(it, FidConfig::class.java) }
            } catch (ex: JsonParseException) {
                SoldaVikLog.e("FidConfig", "Parse data error")
                ex.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return FidConfig()
        }
    }
}
