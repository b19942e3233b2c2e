/*
 * Bodies count as successful unless a subclass overrides isSuccessful; convert simply delegates to
 * the given converter.
 */
package ai.soldavik.fid.data.source

import ai.soldavik.fid.base.converter.IConverter

open class BaseApiResponse {
    open fun isSuccessful(): Boolean {
        return true
    }

    open fun <S, D> convert(source: S, converter: IConverter<S, D>): D {
        return converter.convert(source)
    }
}
