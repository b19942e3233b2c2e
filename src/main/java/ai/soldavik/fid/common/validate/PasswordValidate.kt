/*
 * Accepts a password only when it is non-empty, has at least one ASCII letter and one digit, and
 * is 6 to 20 characters long.
 */
package ai.soldavik.fid.common.validate

class PasswordValidate : IValidate<String> {
    override fun validate(data: String?): Boolean {
        return !data.isNullOrEmpty()
                && isHaveChar(data)
                && isHaveNumber(data)
                && isRangeLength(data)
    }

    companion object {
        fun isHaveChar(data: String?): Boolean {
            // matches needs the whole string to fit, so the leading and trailing .* let the letter
            // sit anywhere.
            return !data.isNullOrEmpty() && data.matches(Regex(".*[a-zA-Z].*"))
        }

        fun isHaveNumber(data: String?): Boolean {
            return !data.isNullOrEmpty() && data.matches(Regex(".*[0-9].*"))
        }

        fun isRangeLength(data: String?): Boolean {
            return !data.isNullOrEmpty() && data.length in 6..20
        }

    }
}
