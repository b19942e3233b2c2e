/*
 * Loads pages of game errors one page at a time, keeping a page counter between calls. Each
 * getErrorList call returns a new LiveData that starts with a default FidActionResult. It then
 * runs the request in viewModelScope and posts either the exception or the page into that same
 * result.
 */
package ai.soldavik.fid.presentation.support.error

import ai.soldavik.fid.FID
import ai.soldavik.fid.common.FidActionResult
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.common.onSuccess
import ai.soldavik.fid.domain.action.GetErrorListAction
import ai.soldavik.fid.domain.model.DataPage
import ai.soldavik.fid.domain.model.support.GameError
import ai.soldavik.fid.domain.model.support.GameInfo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class ErrorListViewModel : ViewModel() {

    var gameInfo: GameInfo = GameInfo()

    /**
     * Number of the next page to request; it starts at 1.
     */
    var page: Int = 1

    fun getErrorList(isReset: Boolean): LiveData<FidActionResult<DataPage<GameError>>> {
        if (isReset) page = 1
        return MutableLiveData(FidActionResult<DataPage<GameError>>()).apply {
            viewModelScope.launch {
                // The counter advances only once the page has come, so a failed page is asked
                // for again.
                GetErrorListAction().invoke(
                    GetErrorListAction.GetErrorListRV().apply {
                        // Request the current page
                        page = this@ErrorListViewModel.page
                        gameCode = FID.config.gameCode
                    }
                ).onException {
                    // The result object already held is changed in place and then posted again, so
                    // observers get the update.
                    value?.exception = it
                    postValue(value)
                }.onSuccess {
                    // For example, once page 1 loads, the next non-reset call asks for page 2.
                    this@ErrorListViewModel.page++
                    value?.data = it
                    postValue(value)
                }
            }
        }
    }

}
