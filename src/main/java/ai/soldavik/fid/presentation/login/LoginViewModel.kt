/*
 * Drives the login screen by having each public method create a fresh LiveData seeded with an
 * empty FidActionResult, launch a coroutine in viewModelScope that collects an action's flow, and
 * post that same result object back after setting either its exception or its data. The three
 * login paths (phone and password, device id, third-party token) differ only in the loginType and
 * fields they put on LoginAction.LoginRV. After any successful login, a separate call logs the
 * referral account when FIDPreferences.fidKol is set. getCountryCode also fills the shared
 * countryCodeList and currentCountryCode fields, so callers should read them only after its result
 * arrives.
 */
package ai.soldavik.fid.presentation.login

import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.common.FidActionResult
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.common.sociallogin.SOCIAL_LOGIN_TYPE
import ai.soldavik.fid.domain.action.GetCountryCodeAction
import ai.soldavik.fid.domain.action.LogRefAccountAction
import ai.soldavik.fid.domain.action.LoginAction
import ai.soldavik.fid.domain.model.COUNTRY_CODE
import ai.soldavik.fid.domain.model.CountryCode
import ai.soldavik.fid.domain.model.LOGIN_TYPE
import ai.soldavik.fid.domain.model.userinfo.FIDUser
import ai.soldavik.fid.tracking.SoldaVikTracking
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {

    /**
     * Replaced as a whole, not appended to, on each successful getCountryCode collect, and stays
     * empty until then.
     */
    var countryCodeList: List<CountryCode> = ArrayList()
    /**
     * Stays null until the first country list is collected.
     */
    var currentCountryCode: CountryCode? = null

    fun getCountryCode(): LiveData<FidActionResult<List<CountryCode>>> {
        val data = MutableLiveData<FidActionResult<List<CountryCode>>>()
        // Seeded before launch so the returned LiveData holds a result at once, and the later
        // exception/data assignments never find a null value.
        data.value = FidActionResult()
        viewModelScope.launch {
            GetCountryCodeAction().invoke(BaseAction.VoidRequest()).onException {
                data.value?.exception = it
                // The same mutated object is posted again so observers are notified; postValue
                // delivers it on the main thread.
                data.postValue(data.value)
            }.collect {
                countryCodeList = it
                // Default to Vietnam, otherwise the first country in the list
                currentCountryCode = it.find { it.code == COUNTRY_CODE.VN }
                    ?: it.first()
                data.value?.data = it
                data.postValue(data.value)
            }
        }
        return data
    }

    fun loginWithNumberPhone(
        phoneNumber: String?,
        password: String?
    ): LiveData<FidActionResult<FIDUser>> {
        val data = MutableLiveData<FidActionResult<FIDUser>>()
        data.value = FidActionResult()
        viewModelScope.launch {
            // Each call builds a new LoginAction, and the returned LiveData belongs only to this
            // call.
            LoginAction().invoke(
                LoginAction.LoginRV().apply {
                    this.phoneNumber = phoneNumber
                    this.password = password
                    this.loginType = LOGIN_TYPE.PASSWORD
                }).onException {
                // A failure is sent to tracking as login_fail with the exception message before it
                // is stored for the UI.
                SoldaVikTracking.sendLogEvent("login_fail", "error_code: ${it.message}")
                data.value?.exception = it
                data.postValue(data.value)
            }.collect {
                data.value?.data = it
                data.postValue(data.value)
                // Referral logging happens only after a successful login and only while fidKol is
                // non-null, and its outcome never reaches the returned LiveData.
                if (FIDPreferences.fidKol != null) {
                    sendLogRefAccount()
                }
            }
        }
        return data
    }

    fun quickLogin(): LiveData<FidActionResult<FIDUser>> {
        val data = MutableLiveData<FidActionResult<FIDUser>>()
        data.value = FidActionResult()
        viewModelScope.launch {
            LoginAction().invoke(
                LoginAction.LoginRV().apply {
                    // Only loginType is set, so all other request fields keep their LoginRV
                    // defaults.
                    loginType = LOGIN_TYPE.DEVICE_ID
                }).onException {
                SoldaVikTracking.sendLogEvent("login_fail", "error_code: ${it.message}")
                data.value?.exception = it
                data.postValue(data.value)
            }.collect {
                data.value?.data = it
                data.postValue(data.value)
                if (FIDPreferences.fidKol != null) {
                    sendLogRefAccount()
                }
            }
        }
        return data
    }

    fun login3rdParty(
        idToken: String,
        tokenFirebase: String?,
        scheme: SOCIAL_LOGIN_TYPE
    ): LiveData<FidActionResult<FIDUser>> {
        val data = MutableLiveData<FidActionResult<FIDUser>>()
        data.value = FidActionResult()
        viewModelScope.launch {
            LoginAction().invoke(
                LoginAction.LoginRV().apply {
                    loginType = LOGIN_TYPE.LOGIN_3RD
                    this.idToken = idToken
                    this.tokenFirebase = tokenFirebase
                    // scheme tells the login request which social provider issued idToken.
                    this.scheme = scheme
                }).onException {
                SoldaVikTracking.sendLogEvent("login_fail", "error_code: ${it.message}")
                data.value?.exception = it
                data.postValue(data.value)
            }.collect {
                data.value?.data = it
                data.postValue(data.value)
                if (FIDPreferences.fidKol != null) {
                    sendLogRefAccount()
                }
            }
        }
        return data
    }

    /**
     * Runs in its own coroutine, so the login result is posted without waiting for it. Failures
     * here are only written to the info log and are never shown to the user.
     */
    private fun sendLogRefAccount() {
        viewModelScope.launch {
            LogRefAccountAction().invoke(BaseAction.VoidRequest()).onException {
                Log.i("sendLogRefAccount", "sendLogRefAccount: ${it.message}")
            }.collect {
                Log.i("sendLogRefAccount", "sendLogRefAccount: sent")
            }
        }
    }
}
