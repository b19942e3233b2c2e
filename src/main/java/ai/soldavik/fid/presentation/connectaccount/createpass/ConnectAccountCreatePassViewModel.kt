/*
 * Requests a phone-update OTP for the given number and reports the outcome through a LiveData that
 * carries one shared result object.
 */
package ai.soldavik.fid.presentation.connectaccount.createpass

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

internal class ConnectAccountCreatePassViewModel : ViewModel() {

    fun requestUpdatePhoneOtp(phoneNumber: String): LiveData<FidActionResult<Boolean?>> {
        // Starts with an empty result so that value is never null here; each callback mutates this
        // same object and reposts it, so observers receive the same instance each time.
        val data = MutableLiveData<FidActionResult<Boolean?>>(FidActionResult())
        viewModelScope.launch {
            RequestOtpAction().invoke(
                RequestOtpAction.RequestOtpRV(
                    OTP_TYPE.OTP_UPDATE_PHONE,
                    phoneNumber
                )
            ).onException {
                // Whatever onException hands over is stored as the exception, and data keeps
                // whatever it last held.
                data.value?.exception = it
                data.postValue(data.value)
            }.collect {
                // Each value the action emits overwrites data, so observers see only the latest
                // one.
                data.value?.data = it
                data.postValue(data.value)
            }
        }
        return data
    }
}
