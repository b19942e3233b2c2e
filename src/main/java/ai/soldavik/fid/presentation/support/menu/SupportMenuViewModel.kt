/*
 * Loads game info for the support menu. Each call to getSupportInfo starts a coroutine tied to
 * this view model and returns a LiveData at once. That LiveData later gets its same result object
 * back, with either the exception or the data filled in.
 */
package ai.soldavik.fid.presentation.support.menu

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.common.FidActionResult
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.common.onSuccess
import ai.soldavik.fid.domain.action.GetGameInfoAction
import ai.soldavik.fid.domain.model.support.GameInfo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class SupportMenuViewModel : ViewModel() {
    /**
     * Holds the last info that loaded successfully, and stays a default GameInfo until a load
     * succeeds.
     */
    var info = GameInfo()

    fun getSupportInfo(): LiveData<FidActionResult<GameInfo>> {
        val data = MutableLiveData(FidActionResult<GameInfo>())
        viewModelScope.launch {
            GetGameInfoAction().invoke(BaseAction.VoidRequest()).onException {
                data.value?.exception = it
                data.postValue(data.value)
            }.onSuccess {
                info = it
                data.value?.data = it
                data.postValue(data.value)
            }
        }
        return data
    }
}
