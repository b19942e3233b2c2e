/*
 * Backs the forgot-password screen. It loads country codes and checks whether a phone number may
 * recover its password, each in a viewModelScope coroutine. Each loader returns a new LiveData
 * holding an empty FidActionResult, fills in its exception or data field, then posts the same
 * object again. The loaded list and the chosen code stay in fields for the screen to read or
 * replace.
 */
package ai.soldavik.fid.presentation.forgotpassword

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.common.FidActionResult
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.domain.action.CheckAllowRecoverPasswordAction
import ai.soldavik.fid.domain.action.GetCountryCodeAction
import ai.soldavik.fid.domain.model.COUNTRY_CODE
import ai.soldavik.fid.domain.model.CountryCode
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class ForgotPasswordViewModel : ViewModel() {
    private var countryCodeList: List<CountryCode> = mutableListOf()
    private var currentCountryCode: CountryCode? = null

    fun getCountryCodeList(): List<CountryCode> = countryCodeList

    fun setCountryCodeList(countryCodeList: List<CountryCode>) {
        this.countryCodeList = countryCodeList
    }

    fun getCurrentCountryCode(): CountryCode? = currentCountryCode

    fun setCurrentCountryCode(currentCountryCode: CountryCode?) {
        this.currentCountryCode = currentCountryCode
    }

    /**
     * Each call starts a new request and returns a new LiveData, so observers of an earlier call
     * never see this result.
     */
    fun getCountryCode(): LiveData<FidActionResult<List<CountryCode>>> {
        val data = MutableLiveData(
            FidActionResult<List<CountryCode>>()
        )

        viewModelScope.launch {
            GetCountryCodeAction()(BaseAction.VoidRequest())
                .onException {
                    data.value?.exception = it
                    // Changing the field alone notifies no one, so the same object is posted again
                    // to trigger observers.
                    data.postValue(data.value)
                }
                .collect {
                    // Both fields are set before the post, so an observer reacting to the data can
                    // already read them through the getters.
                    setCountryCodeList(it)
                    // Prefer Vietnam, otherwise fall back to the first entry
                    setCurrentCountryCode(it.find { it.code == COUNTRY_CODE.VN } ?: it.first())
                    data.value?.data = it
                    data.postValue(data.value)
                }
        }

        return data
    }

    /**
     * Follows the same pattern as getCountryCode, delivering the action's Boolean answer for this
     * phone number.
     */
    fun checkAllow(phoneNumber: String): LiveData<FidActionResult<Boolean>> {
        val data = MutableLiveData(FidActionResult<Boolean>())

        viewModelScope.launch {
            CheckAllowRecoverPasswordAction()(
                CheckAllowRecoverPasswordAction.CheckAllowRecoverPasswordRV(
                    phoneNumber
                )
            )
                .onException {
                    data.value?.exception = it
                    data.postValue(data.value)
                }
                .collect {
                    data.value?.data = it
                    data.postValue(data.value)
                }
        }

        return data
    }
}
