/*
 * Turns one source value of type S into one value of type D.
 */
package ai.soldavik.fid.base.converter

interface IConverter<S, D> {
    fun convert(source: S): D
}
