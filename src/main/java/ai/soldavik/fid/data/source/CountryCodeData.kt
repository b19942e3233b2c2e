package ai.soldavik.fid.data.source

/**
 * One entry of assets/country_codes.json.
 */
class CountryCodeData {
    var code: String? = null
    var dialCode: String? = null
    var name: String? = null
}
