/*
 * Loads the country list from the bundled country_codes.json asset with Gson and maps each entry
 * to a CountryCode. Any exception from opening, parsing or mapping is printed and turned into an
 * empty list. Callers therefore never see a failure, and cannot tell a broken file from an empty
 * one.
 */
package ai.soldavik.fid.data.repo

import ai.soldavik.fid.FID
import ai.soldavik.fid.data.source.CountryCodeData
import ai.soldavik.fid.domain.model.COUNTRY_CODE
import ai.soldavik.fid.domain.model.CountryCode
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.InputStreamReader

class GeoRepo : IGeoRepo {
    override fun getCountryCode(): List<CountryCode> {
        return try {
            val inputStream = FID.applicationContext?.assets?.open("country_codes.json")
            // With no application context, inputStream is null and InputStreamReader throws
            // NullPointerException, which the catch below turns into an empty list.
            val reader = InputStreamReader(inputStream)
            // use closes the reader, and the asset stream with it, also when parsing throws.
            val json = reader.use {
                Gson().fromJson<List<CountryCodeData>>(
                    it,
                    object :
                        TypeToken<List<CountryCodeData?>?>() {}.type
                )
            }

            json.map {
                CountryCode().apply {
                    // A null code stays null, and valueOfName is not called.
                    code = it.code?.let { codeStr -> COUNTRY_CODE.valueOfName(codeStr) }
                    dialCode = it.dialCode
                    name = it.name
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }
}
