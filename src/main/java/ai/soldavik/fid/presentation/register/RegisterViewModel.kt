/*
 * Holds the registration screen's state and starts its country-code, phone-check and third-party
 * login requests. Each method creates a new LiveData seeded with an empty FidActionResult and
 * launches a coroutine in viewModelScope. That coroutine invokes one action and collects its flow.
 * It writes the exception or the emitted data into that same result object and reposts it. Only
 * the country-code load also updates the two cached fields.
 */
package ai.soldavik.fid.presentation.register

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.common.FidActionResult
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.domain.action.CheckAllowRegisterAction
import ai.soldavik.fid.domain.action.GetCountryCodeAction
import ai.soldavik.fid.domain.action.LoginAction
import ai.soldavik.fid.domain.model.COUNTRY_CODE
import ai.soldavik.fid.domain.model.CountryCode
import ai.soldavik.fid.domain.model.LOGIN_TYPE
import ai.soldavik.fid.domain.model.userinfo.FIDUser

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class RegisterViewModel : ViewModel() {
    /**
     * Starts empty and is replaced by each list the country-code flow emits.
     */
    var countryCodeList: List<CountryCode> = ArrayList()
    /**
     * Stays null until a country-code list arrives, and remains null if that list is empty.
     */
    var currentCountryCode: CountryCode? = null

    fun getCountryCode(): LiveData<FidActionResult<List<CountryCode>>> {
        val data = MutableLiveData<FidActionResult<List<CountryCode>>>()
        // The handlers below write through data.value?., so without this empty seed they would
        // skip both the exception and the data.
        data.value = FidActionResult()
        viewModelScope.launch {
            GetCountryCodeAction().invoke(BaseAction.VoidRequest())
                .onException {
                    // The same result object is mutated and reposted, so observers receive the
                    // instance they already hold.
                    data.value?.exception = it
                    data.postValue(data.value)
                }
                .collect {
                    // The list is cached before the default is chosen, so both fields come from
                    // the same emission.
                    countryCodeList = it
                    // Prefer Vietnam, otherwise fall back to the first entry
                    currentCountryCode = it.firstOrNull { cc ->
                        cc.code == COUNTRY_CODE.VN
                    } ?: run {
                        // An empty list leaves no country selected.
                        it.firstOrNull()
                    }
                    data.value?.data = it
                    data.postValue(data.value)
                }
        }
        return data
    }

    fun checkAllow(phoneNumber: String): LiveData<FidActionResult<Boolean>> {
        // The constructor seeds the result here for the same reason as the explicit assignment in
        // getCountryCode.
        val data = MutableLiveData<FidActionResult<Boolean>>(FidActionResult())
        viewModelScope.launch {
            val rv = CheckAllowRegisterAction.CheckAllowRegisterRV(phoneNumber)
            CheckAllowRegisterAction().invoke(rv)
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

    fun login3rdParty(codeAuth: String?, codeVerifier: String?): LiveData<FidActionResult<FIDUser>> {
        val data = MutableLiveData<FidActionResult<FIDUser>>()
        data.value = FidActionResult()
        viewModelScope.launch {
            val rv = LoginAction.LoginRV()
            // The auth code and verifier are passed through unchecked, including when null.
            rv.loginType = LOGIN_TYPE.LOGIN_3RD
            rv.authenCode = codeAuth
            rv.codeVerifier = codeVerifier
            LoginAction().invoke(rv)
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
