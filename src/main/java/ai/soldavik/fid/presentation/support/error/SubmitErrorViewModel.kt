/*
 * Holds the state of an error-report form and loads its choices: error info supplies the active
 * error types and servers, a server name yields its characters, and sendError submits the shared
 * error with the attached image files. Each call launches a coroutine in viewModelScope and
 * returns a new LiveData. That LiveData's single FidActionResult is changed in place and posted
 * again, carrying either an exception or data. Loaded lists are cached in fields so the UI can
 * read them later.
 */
package ai.soldavik.fid.presentation.support.error

import ai.soldavik.fid.FID
import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.common.FidActionResult
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.common.onSuccess
import ai.soldavik.fid.domain.action.GetGameCharacterAction
import ai.soldavik.fid.domain.action.GetGameErrorDTOAction
import ai.soldavik.fid.domain.action.ReportGameErrorAction
import ai.soldavik.fid.domain.model.GameErrorDTO
import ai.soldavik.fid.domain.model.support.GameCharacter
import ai.soldavik.fid.domain.model.support.GameError
import ai.soldavik.fid.domain.model.support.GameErrorTypeInfo
import ai.soldavik.fid.domain.model.support.GameInfo
import ai.soldavik.fid.domain.model.support.GameServer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.launch

internal class SubmitErrorViewModel : ViewModel() {

    /**
     * sendError sends this same instance, so field values set on it before that call are included;
     * gameCode is filled once at construction.
     */
    val error = GameError().apply {
        gameCode = FID.config.gameCode
    }
    var gameInfo = GameInfo()
    var gameServerList: List<GameServer> = ArrayList()
    var gameCharacterList: List<GameCharacter> = ArrayList()
    var errorTypeInfoList: List<GameErrorTypeInfo> = ArrayList()
    var errorImageList: MutableList<File> = ArrayList()

    fun getGameErrorInfo(): LiveData<FidActionResult<GameErrorDTO>> {
        val data = MutableLiveData(FidActionResult<GameErrorDTO>())
        viewModelScope.launch {
            GetGameErrorDTOAction().invoke(BaseAction.VoidRequest())
                .onException {
                    data.value?.exception = it
                    // The same result object is posted again with only its exception set, so its
                    // data stays null.
                    data.postValue(data.value)
                }
                .onSuccess {
                    // Inactive types are dropped, and the filtered list also replaces
                    // it.errorTypeList, so observers see the same set as errorTypeInfoList.
                    errorTypeInfoList = it.errorTypeList.filter {
                        it.status == GameErrorTypeInfo.STATUS.ACTIVE
                    }
                    gameServerList = it.serverList
                    data.value?.apply {
                        it.errorTypeList = errorTypeInfoList
                        this.data = it
                    }
                    data.postValue(data.value)
                }
        }
        return data
    }

    fun getGameCharacter(serverName: String): LiveData<FidActionResult<List<GameCharacter>>> {
        val data = MutableLiveData(FidActionResult<List<GameCharacter>>())
        viewModelScope.launch {
            GetGameCharacterAction().invoke(GetGameCharacterAction.GetGameCharacterRV(serverName))
                .onException {
                    data.value?.exception = it
                    data.postValue(data.value)
                }
                .onSuccess {
                    // Replaces the cached characters with those of the latest requested server.
                    gameCharacterList = it
                    data.value?.apply {
                        this.data = it
                    }
                    data.postValue(data.value)
                }
        }
        return data
    }
    
    fun sendError(): LiveData<FidActionResult<Boolean>> {
        val data = MutableLiveData(FidActionResult<Boolean>())
        viewModelScope.launch {
            // Built inside the coroutine, so it uses error and errorImageList as they stand when
            // the coroutine runs.
            val rv = ReportGameErrorAction.ReportGameErrorRV(error, errorImageList)
            ReportGameErrorAction().invoke(rv)
                .onException {
                    data.value?.exception = it
                    data.postValue(data.value)
                }
                .onSuccess {
                    data.value?.apply {
                        // Success only ever posts true; failures arrive solely through the
                        // exception.
                        this.data = true
                    }
                    data.postValue(data.value)
                }
        }
        return data
    }
    
}
