/*
 * Holds personal and card details keyed by snake_case JSON names, such as birth_day and
 * citizen_id, mapped to camelCase properties. Dates like birth_day, issue_date and valid_date are
 * kept as raw strings with no parsing or format check.
 */
package ai.soldavik.fid.data.source.model.userinfo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is a var with a null default, so an instance can be built empty and filled in
 * later. As a data class, equals, hashCode and copy cover all seventeen fields. typeId is the only
 * Int, and every other field is a String.
 */
data class CardUserInfoData(
    @field:Expose @field:SerializedName("birth_day") var birthDay: String? = null,

    @field:Expose @field:SerializedName("birth_place") var birthPlace: String? = null,

    @field:Expose @field:SerializedName("card_sub_type") var cardSubType: String? = null,

    @field:Expose @field:SerializedName("card_type") var cardType: String? = null,

    @field:Expose @field:SerializedName("citizen_id") var citizenId: String? = null,

    @field:Expose @field:SerializedName("code_number") var codeNumber: String? = null,

    @field:Expose @field:SerializedName("gender") var gender: String? = null,

    @field:Expose @field:SerializedName("id") var id: String? = null,

    @field:Expose @field:SerializedName("issue_date") var issueDate: String? = null,

    @field:Expose @field:SerializedName("issue_place") var issuePlace: String? = null,

    @field:Expose @field:SerializedName("name") var name: String? = null,

    @field:Expose @field:SerializedName("nationality") var nationality: String? = null,

    @field:Expose @field:SerializedName("origin_location") var originLocation: String? = null,

    @field:Expose @field:SerializedName("passport_no") var passportNo: String? = null,

    @field:Expose @field:SerializedName("recent_location") var recentLocation: String? = null,

    @field:Expose @field:SerializedName("type_id") var typeId: Int? = null,

    @field:Expose @field:SerializedName("valid_date") var validDate: String? = null
)
