/*
 * A one-method contract for checking a value that may be null.
 */
package ai.soldavik.fid.common.validate

interface IValidate<T> {
    fun validate(data: T?): Boolean
}
