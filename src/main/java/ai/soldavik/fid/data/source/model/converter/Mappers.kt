/*
 * Holds shared Mapper instances that turn data-layer login, account and user-info responses into
 * domain profile and authentication models. Each is built lazily on first access and then reused,
 * so the setup in its apply block runs once.
 */
package ai.soldavik.fid.data.source.model.converter

import ai.soldavik.fid.base.converter.Mapper
import ai.soldavik.fid.data.source.model.authentication.AccountData
import ai.soldavik.fid.data.source.model.authentication.LoginResponse
import ai.soldavik.fid.data.source.model.userinfo.CardUserInfoData
import ai.soldavik.fid.data.source.model.userinfo.UserInfoResponse
import ai.soldavik.fid.domain.model.authentication.FIDAuthentication
import ai.soldavik.fid.domain.model.userinfo.FIDKCardData
import ai.soldavik.fid.domain.model.userinfo.FIDProfile

object Mappers {
    val accountDataToFTSDKProfileData by lazy {
        Mapper(AccountData::class, FIDProfile::class).apply {
            // The profile field ekycVerified is filled from the source property isEkycVerified,
            // whose name differs.
            addNameMapper<FIDProfile, AccountData>(
                FIDProfile::ekycVerified
            ) { AccountData::isEkycVerified }
        }

    }

    val loginResponseToFTSDKAuthentication by lazy {
        Mapper(LoginResponse::class, FIDAuthentication::class)
    }

    val userInfoResponseToFTSDKProfileData by lazy {
        Mapper(UserInfoResponse::class, FIDProfile::class).apply {
            // cardInfo is converted with a nested mapper
            val converter = Mapper(CardUserInfoData::class, FIDKCardData::class)
            // The rule is keyed by the target property's name, so renaming cardInfo keeps the key
            // in step. The nested converter is created once along with the outer mapper. A null or
            // non-CardUserInfoData value makes the cast throw.
            fieldMappers[FIDProfile::cardInfo.name] = { converter(it as CardUserInfoData) }
        }
    }
}
