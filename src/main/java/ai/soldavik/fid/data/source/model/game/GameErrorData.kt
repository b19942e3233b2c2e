/*
 * Describes one error log entry as Gson decodes it. Each property is nullable and defaults to
 * null, so absent JSON keys leave it null. Several properties are renamed from their JSON keys, so
 * lookups by key must use the annotation value, not the property name. As a data class, equality
 * and copy cover all nineteen fields.
 */
package ai.soldavik.fid.data.source.model.game

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GameErrorData(
    @field:[Expose SerializedName("stt")] val index: Int? = null,
    @field:[Expose SerializedName("logID")] val id: Long? = null,
    @field:[Expose SerializedName("portalCode")] val portalCode: String? = null,
    @field:[Expose SerializedName("gameCode")] val gameCode: String? = null,
    @field:[Expose SerializedName("gameServer")] val gameServer: String? = null,
    @field:[Expose SerializedName("nickName")] val nickName: String? = null,
    @field:[Expose SerializedName("errorType")] val errorType: Int? = null,
    @field:[Expose SerializedName("errorTypeName")] val errorTypeName: String? = null,
    @field:[Expose SerializedName("requestDetail")] val description: String? = null,
    @field:[Expose SerializedName("requestImage")] val requestImage: String? = null,
    @field:[Expose SerializedName("responseTime")] val responseDate: String? = null,
    @field:[Expose SerializedName("createdTime")] val createdDate: String? = null,
    @field:[Expose SerializedName("responseUser")] val responseUser: String? = null,
    @field:[Expose SerializedName("status")] val status: Int? = null,
    @field:[Expose SerializedName("statusName")] val statusName: String? = null,
    @field:[Expose SerializedName("accountIP")] val accountIP: String? = null,
    @field:[Expose SerializedName("osName")] val osName: String? = null,
    @field:[Expose SerializedName("osVersion")] val osVersion: String? = null,
    @field:[Expose SerializedName("device")] val device: String? = null,
)
