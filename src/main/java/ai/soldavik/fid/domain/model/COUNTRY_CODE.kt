package ai.soldavik.fid.domain.model

/**
 * The countries of assets/country_codes.json; value names the flag in assets/country_images.
 */
enum class COUNTRY_CODE(val value: String) {
    VN("vn"),
    US("us"),
    TH("th"),
    SG("sg");

    companion object {
        fun valueOfName(name: String): COUNTRY_CODE? = entries.find { it.name.equals(name, true) }
    }
}
