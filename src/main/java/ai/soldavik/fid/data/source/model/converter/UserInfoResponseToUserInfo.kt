/*
 * Converts a UserInfoResponse to an FIDProfile by passing it straight to the Mappers function, so
 * this class only adapts that function to IConverter.
 */
package ai.soldavik.fid.data.source.model.converter

import ai.soldavik.fid.base.converter.IConverter
import ai.soldavik.fid.data.source.model.userinfo.UserInfoResponse
import ai.soldavik.fid.domain.model.userinfo.FIDProfile

class UserInfoResponseToUserInfo :
    IConverter<UserInfoResponse, FIDProfile> {
    override fun convert(source: UserInfoResponse) =
        Mappers.userInfoResponseToFTSDKProfileData(source)
}
