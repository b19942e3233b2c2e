/*
 * Generic result callback: onSuccess carries a T, onFail an optional error string, and onCancel
 * does nothing unless overridden.
 */
package ai.soldavik.fid

interface FIDCallBack<T> {
    fun onSuccess(result: T)

    fun onCancel() {}

    fun onFail(error: String? = null)
}
