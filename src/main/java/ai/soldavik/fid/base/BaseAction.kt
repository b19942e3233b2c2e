/*
 * Runs a subclass's execute on the dispatcher, which is IO unless overridden, and hands its single
 * result to callers as a one-value flow when they invoke the action with a request value.
 */
package ai.soldavik.fid.base

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

abstract class BaseAction<in P : BaseAction.RequestValue, out R> {
    interface RequestValue

    interface IActionCallback<in R> {
        fun onSuccess(response: R? = null)
        fun onException(e: Throwable)
    }

    class VoidRequest : RequestValue

    open val dispatcher: CoroutineDispatcher = Dispatchers.IO

    suspend operator fun invoke(requestValue: @UnsafeVariance P): Flow<R> = flow {
        // The flow is cold, so execute runs only when the flow is collected, once per collection.
        val response = withContext(dispatcher) { execute(requestValue) }
        emit(response)
    }.flowOn(dispatcher)

    protected abstract suspend fun execute(requestValue: @UnsafeVariance P): R
}
