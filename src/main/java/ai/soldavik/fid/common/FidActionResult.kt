/*
 * Mutable holder for an optional result value and an optional failure.
 */
package ai.soldavik.fid.common

class FidActionResult<T> {
    var data: T? = null
    var exception: Throwable? = null
}
