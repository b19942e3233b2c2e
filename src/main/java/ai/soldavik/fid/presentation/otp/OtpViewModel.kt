/*
 * Drives OTP verification. Each public method builds a request from the stored phoneNumber,
 * password and entered code, runs the matching action in viewModelScope, and returns a new
 * LiveData for the caller to observe. Results and exceptions are written into the one
 * FidActionResult that LiveData was created with, then reposted, so observers see a single object
 * that gains data or an exception. Callers must set phoneNumber, password and otpType first,
 * because nulls are sent as empty strings. A successful registration also starts a separate
 * logging request.
 */
package ai.soldavik.fid.presentation.otp

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.common.FidActionResult
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.domain.action.ConnectAccountAction
import ai.soldavik.fid.domain.action.ForgotPasswordAction
import ai.soldavik.fid.domain.action.LogRefAccountAction
import ai.soldavik.fid.domain.action.RegisterAction
import ai.soldavik.fid.domain.action.RequestOtpAction
import ai.soldavik.fid.domain.action.UpdatePhoneAction
import ai.soldavik.fid.domain.model.OTP_TYPE
import ai.soldavik.fid.domain.model.userinfo.FIDUser
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

internal class OtpViewModel : ViewModel() {
    /**
     * Read by every request builder at call time; null is sent as an empty string.
     */
    var phoneNumber: String? = null
    var password: String? = null

    /**
     * Only resendOtp reads this; every other method chooses its type itself or sends none.
     */
    var otpType: OTP_TYPE = OTP_TYPE.OTP_REGISTER

    fun register(otp: String?): LiveData<FidActionResult<FIDUser>> {
        // Each call gets its own LiveData, so repeated taps do not share results. It starts with
        // an empty FidActionResult rather than null, which the later data.value?. writes depend on
        // to take effect.
        val data = MutableLiveData(FidActionResult<FIDUser>())
        viewModelScope.launch {
            RegisterAction.RegisterRV(phoneNumber ?: "", password ?: "", otp ?: "").let {
                RegisterAction().run {
                    invoke(it).onException {
                        // The existing instance is mutated and reposted, not replaced, so an
                        // exception can sit beside data set by an earlier emission.
                        data.value?.exception = it
                        data.postValue(data.value)
                    }.collect {
                        data.value?.data = it
                        data.postValue(data.value)
                        // Runs once per emitted user in its own coroutine, so a logging failure
                        // never reaches this LiveData.
                        sendLogRefAccount()
                    }
                }
            }
        }
        return data
    }

    fun forgotPassword(otp: String?): LiveData<FidActionResult<Boolean>> {
        val data = MutableLiveData(FidActionResult<Boolean>())
        viewModelScope.launch {
            ForgotPasswordAction.ForgotPasswordRV(phoneNumber ?: "", password ?: "", otp ?: "").let {
                ForgotPasswordAction().run {
                    invoke(it).onException {
                        data.value?.exception = it
                        data.postValue(data.value)
                    }.collect {
                        data.value?.data = it
                        data.postValue(data.value)
                    }
                }
            }
        }
        return data
    }

    fun updatePhone(otp: String?): LiveData<FidActionResult<FIDUser>> {
        val data = MutableLiveData(FidActionResult<FIDUser>())
        viewModelScope.launch {
            UpdatePhoneAction.UpdatePhoneRV(phoneNumber ?: "", password ?: "", otp ?: "",
                    OTP_TYPE.OTP_UPDATE_PHONE).let {
                UpdatePhoneAction().run {
                    invoke(it).onException {
                        data.value?.exception = it
                        data.postValue(data.value)
                    }.collect {
                        data.value?.data = it
                        data.postValue(data.value)
                    }
                }
            }
        }
        return data
    }

    fun connectAccount(otp: String?): LiveData<FidActionResult<FIDUser>> {
        val data = MutableLiveData(FidActionResult<FIDUser>())
        viewModelScope.launch {
            ConnectAccountAction.ConnectAccountRV(phoneNumber ?: "", password ?: "", otp ?: "",
                    OTP_TYPE.OTP_UPDATE_PHONE).let {
                ConnectAccountAction().run {
                    invoke(it).onException {
                        data.value?.exception = it
                        data.postValue(data.value)
                    }.collect {
                        data.value?.data = it
                        data.postValue(data.value)
                    }
                }
            }
        }
        return data
    }

    fun resendOtp(): LiveData<FidActionResult<Boolean>> {
        val data = MutableLiveData(FidActionResult<Boolean>())
        viewModelScope.launch {
            // Only the type and phone number are sent; the password and code are not part of a
            // resend request.
            RequestOtpAction.RequestOtpRV(type = otpType, phoneNumber = phoneNumber ?: "").let {
                RequestOtpAction().run {
                    invoke(it).onException {
                        data.value?.exception = it
                        data.postValue(data.value)
                    }.collect {
                        data.value?.data = it
                        data.postValue(data.value)
                    }
                }
            }
        }
        return data
    }

    /**
     * The result is only written to the log, and nothing is posted to the UI, so the caller never
     * learns whether this request worked.
     */
    private fun sendLogRefAccount() {
        viewModelScope.launch {
            LogRefAccountAction().run {
                invoke(BaseAction.VoidRequest()).onException {
                    Log.i("sendLogRefAccount", "sendLogRefAccount: ${it.message}")
                }.collect {
                    Log.i("sendLogRefAccount", "sendLogRefAccount: sent")
                }
            }
        }
    }

}
