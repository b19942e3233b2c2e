/*
 * Runs support requests for one game error and hands each result to the UI as LiveData. Each
 * method starts a coroutine on viewModelScope and at once returns a LiveData that holds an empty
 * FidActionResult. When the action finishes, that same result object gets either its exception or
 * its data filled in and is posted again. Every request reads error when its coroutine runs, so
 * error should be assigned before any call.
 */
package ai.soldavik.fid.presentation.support.error

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.common.FidActionResult
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.common.onSuccess
import ai.soldavik.fid.domain.action.GetErrorTypeInfoAction
import ai.soldavik.fid.domain.action.GetSupportChatAction
import ai.soldavik.fid.domain.action.ResolveErrorAction
import ai.soldavik.fid.domain.model.DataPage
import ai.soldavik.fid.domain.model.support.GameError
import ai.soldavik.fid.domain.model.support.GameErrorTypeInfo
import ai.soldavik.fid.domain.model.support.GameInfo
import ai.soldavik.fid.domain.model.support.SupportChat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class ErrorDetailViewModel : ViewModel() {
    /**
     * Its id keys the chat and resolve requests, and getTypeInfo overwrites its typeInfo.
     */
    var error = GameError()
    var gameInfo = GameInfo()

    fun getSupportChatList(): LiveData<FidActionResult<DataPage<SupportChat>>> {
        val data = MutableLiveData(FidActionResult<DataPage<SupportChat>>())
        viewModelScope.launch {
            GetSupportChatAction()(GetSupportChatAction.GetSupportChatRV(error.id)).onException {
                // Mutating the held result and reposting it means observers receive the same
                // instance each time, not a new one.
                data.value?.exception = it
                data.postValue(data.value)
            }.onSuccess {
                data.value?.data = it
                data.postValue(data.value)
            }
        }
        return data
    }

    fun getTypeInfo(): LiveData<FidActionResult<List<GameErrorTypeInfo>>> {
        val data = MutableLiveData(FidActionResult<List<GameErrorTypeInfo>>())
        viewModelScope.launch {
            GetErrorTypeInfoAction()(BaseAction.VoidRequest()).onException {
                data.value?.exception = it
                data.postValue(data.value)
            }.onSuccess { typeInfoList ->
                // Replace the error's type info with the full entry of the same type, or null if none matches
                error.typeInfo = typeInfoList.firstOrNull {
                    // If error.typeInfo is already null, this matches the first entry whose type
                    // is null, so the field usually stays null.
                    error.typeInfo?.type == it.type
                }
                data.value?.data = typeInfoList
                data.postValue(data.value)
            }
        }
        return data
    }

    fun resolveError(): LiveData<FidActionResult<GameError>> {
        val data = MutableLiveData(FidActionResult<GameError>())
        viewModelScope.launch {
            // The resolved GameError is only posted to observers and is never written back into
            // error.
            ResolveErrorAction()(ResolveErrorAction.ResolveErrorRV(error.id)).onException {
                data.value?.exception = it
                data.postValue(data.value)
            }.onSuccess {
                data.value?.data = it
                data.postValue(data.value)
            }
        }
        return data
    }
}
