/*
 * Fetches the current account through GetAccountAction in viewModelScope and exposes the outcome
 * as LiveData; each getCurrentAccount call returns a new LiveData and starts a new request.
 */
package ai.soldavik.fid.presentation.account

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.common.FidActionResult
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.common.onSuccess
import ai.soldavik.fid.domain.action.GetAccountAction
import ai.soldavik.fid.domain.model.userinfo.FIDUser
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class AccountDetailViewModel : ViewModel() {
    fun getCurrentAccount(): LiveData<FidActionResult<FIDUser>> {
        val resultData = MutableLiveData<FidActionResult<FIDUser>>(FidActionResult())
        viewModelScope.launch {
            GetAccountAction()(BaseAction.VoidRequest()).onException {
                // The initial holder is changed in place and posted again, so observers receive
                // the same object with its exception or data filled in.
                resultData.value?.exception = it
                resultData.postValue(resultData.value)
            }.onSuccess {
                resultData.value?.data = it
                resultData.postValue(resultData.value)
            }
        }
        return resultData
    }
}
