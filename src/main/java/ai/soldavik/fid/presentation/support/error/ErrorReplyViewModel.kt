/*
 * Sends a reply to one reported game error: callers set error and imageList first, then call
 * sendReply, which runs SendErrorReplyAction in viewModelScope and reports its outcome through the
 * LiveData it returns.
 */
package ai.soldavik.fid.presentation.support.error

import ai.soldavik.fid.common.FidActionResult
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.common.onSuccess
import ai.soldavik.fid.domain.action.SendErrorReplyAction
import ai.soldavik.fid.domain.model.support.GameError
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.launch

internal class ErrorReplyViewModel : ViewModel() {
    var error: GameError = GameError()
    var imageList: MutableList<File> = arrayListOf()

    fun sendReply(content: String): LiveData<FidActionResult<Unit>> {
        // The LiveData holds a FidActionResult built with no arguments when returned; later the
        // same instance is changed in place and re-posted, with either exception or data set.
        val data = MutableLiveData(FidActionResult<Unit>())
        viewModelScope.launch {
            // A null error id is sent as an empty string.
            val rv = SendErrorReplyAction.SendErrorReplyRV(error.id.orEmpty())
            rv.content = content
            rv.imageFileList = imageList

            SendErrorReplyAction().invoke(rv)
                .onException {
                    data.value?.exception = it
                    data.postValue(data.value)
                }
                .onSuccess {
                    data.value?.data = it
                    data.postValue(data.value)
                }
        }
        return data
    }
}
