/*
 * Starts a password change in the ViewModel's coroutine scope and reports the outcome through
 * LiveData that begins with an empty FidActionResult. Errors and emitted values are written into
 * that same result object, which is then re-posted.
 */
package ai.soldavik.fid.presentation.changepassword

import ai.soldavik.fid.common.FidActionResult
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.domain.action.ChangePasswordAction
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * ViewModel view calling change password action.
 */
internal class ChangePasswordViewModel : ViewModel() {
    /**
     * Call change password
     */
    fun changePassword(
        password: String,
        oldPassword: String
    ): LiveData<FidActionResult<Boolean>> {
        val data = MutableLiveData<FidActionResult<Boolean>>(FidActionResult())
        val rv = ChangePasswordAction.ChangePasswordRV(password, oldPassword)

        viewModelScope.launch {
            ChangePasswordAction()
                .invoke(rv)
                .onException {
                    data.value?.run {
                        exception = it
                    }
                    // The instance is re-posted after being changed in place, because observers
                    // are only notified on a post and would otherwise never see the new field.
                    data.postValue(data.value)
                }
                .collect {
                    data.value?.run {
                        this.data = it
                    }
                    data.postValue(data.value)
                }
        }

        return data
    }
}
