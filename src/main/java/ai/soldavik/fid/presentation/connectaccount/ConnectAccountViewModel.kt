/*
 * Loads country codes and checks whether a phone number may be updated, each call returning a new
 * LiveData. Both methods seed it with an empty FidActionResult, launch a viewModelScope coroutine
 * that collects the action's flow, write the exception or data into that same holder and repost
 * it. getCountryCode also caches the list and a default selection in the public fields.
 */
package ai.soldavik.fid.presentation.connectaccount

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.common.FidActionResult
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.domain.action.CheckAllowUpdatePhoneAction
import ai.soldavik.fid.domain.action.GetCountryCodeAction
import ai.soldavik.fid.domain.model.COUNTRY_CODE
import ai.soldavik.fid.domain.model.CountryCode
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class ConnectAccountViewModel : ViewModel() {
    var countryCodeList: List<CountryCode> = mutableListOf()
    var currentCountryCode: CountryCode? = null

    fun getCountryCode(): LiveData<FidActionResult<List<CountryCode>>> {
        val result: MutableLiveData<FidActionResult<List<CountryCode>>> = MutableLiveData()
        // The holder is set before launching so the later result.value?. writes find a non-null
        // object instead of being skipped.
        result.value = FidActionResult()
        viewModelScope.launch {
            GetCountryCodeAction().invoke(BaseAction.VoidRequest()).onException {
                result.value?.exception = it
                // The same mutated object is reposted so observers are notified of the change.
                result.postValue(result.value)
            }.collect { data ->
                countryCodeList = data

                // Prefer Vietnam as the default country, otherwise the first entry
                data.firstOrNull {
                    it.code == COUNTRY_CODE.VN
                }?.let {
                    currentCountryCode = it
                } ?: run {
                    currentCountryCode = data.first()
                }

                // The fields above are updated before this post, so an observer reacting to it can
                // read the list and selection.
                result.value?.data = data
                result.postValue(result.value)
            }
        }
        return result
    }

    fun checkAllow(phoneNumber: String): LiveData<FidActionResult<Boolean>> {
        val result: MutableLiveData<FidActionResult<Boolean>> =
            MutableLiveData(FidActionResult())

        viewModelScope.launch {
            val rv =
                CheckAllowUpdatePhoneAction.CheckAllowUpdatePhoneRV(
                    phoneNumber = phoneNumber,
                )
            CheckAllowUpdatePhoneAction().invoke(rv).onException {
                result.value?.exception = it
                result.postValue(result.value)
            }.collect {
                // Stores the action's Boolean as the check result.
                result.value?.data = it
                result.postValue(result.value)
            }
        }
        return result
    }
}
