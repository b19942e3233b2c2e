/*
 * Requests a forgot-password OTP for a phone number and exposes the outcome as LiveData. The
 * LiveData is returned immediately while the request runs in viewModelScope, and each result or
 * exception is written into one shared FidActionResult and re-posted.
 */
package ai.soldavik.fid.presentation.forgotpassword.createpass

import ai.soldavik.fid.common.FidActionResult
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.domain.action.RequestOtpAction
import ai.soldavik.fid.domain.model.OTP_TYPE
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class ForgotPasswordCreatePassViewModel : ViewModel() {
    fun requestForgotPasswordOtp(phoneNumber: String): LiveData<FidActionResult<Boolean>> {
        // Seeding a non-null FidActionResult lets the safe-call writes below change this one
        // object instead of being skipped.
        val data: MutableLiveData<FidActionResult<Boolean>> = MutableLiveData(FidActionResult())
        viewModelScope.launch {
            val rv = RequestOtpAction.RequestOtpRV(
                OTP_TYPE.OTP_FORGOT_PASSWORD,
                phoneNumber
            )
            RequestOtpAction()(rv)
                .onException {
                    data.value?.exception = it
                    data.postValue(data.value)
                }.collect {
                    data.value?.data = it
                    data.postValue(data.value)
                }
        }
        return data

    }
}
