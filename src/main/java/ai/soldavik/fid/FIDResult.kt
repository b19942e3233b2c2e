/*
 * Generic outcome holder: a result type, CANCEL unless set, plus optional data.
 */
package ai.soldavik.fid

open class FIDResult<T> {
    var type: RESULT_TYPE = RESULT_TYPE.CANCEL
    var data: T? = null

    enum class RESULT_TYPE {
        CANCEL, ERROR, SUCCESS
    }
}
