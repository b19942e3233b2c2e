/*
 * Starts a registration OTP request in viewModelScope and exposes its outcome as LiveData. Each
 * call creates a new LiveData holding one FidActionResult, which the flow callbacks mutate in
 * place and post again.
 */
package ai.soldavik.fid.presentation.register.password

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

class RegisterPasswordViewModel : ViewModel() {
    /**
     * A null phone number is sent as an empty string.
     */
    fun requestRegisterOtp(phoneNumber: String?): LiveData<FidActionResult<Boolean>> {
        // Seeded with an empty result so that data.value is non-null for the in-place updates
        // below.
        val data = MutableLiveData(FidActionResult<Boolean>())
        viewModelScope.launch {
            RequestOtpAction().invoke(
                RequestOtpAction.RequestOtpRV(
                    OTP_TYPE.OTP_REGISTER,
                    phoneNumber ?: ""
                )
            )
                .onException { e ->
                    data.value?.exception = e
                    // Reposts the same instance, so an exception and data set by different
                    // emissions remain together on it.
                    data.postValue(data.value)
                }.collect {
                    data.value?.data = it
                    data.postValue(data.value)
                }
        }
        return data
    }
}
