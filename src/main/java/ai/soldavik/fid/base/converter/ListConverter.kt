package ai.soldavik.fid.base.converter

/**
 * Converts each item with the item converter, keeping the order.
 */
class ListConverter<S, D>(private val itemConverter: IConverter<S, D>) : IConverter<List<S>, List<D>> {
    override fun convert(source: List<S>): List<D> = source.map { itemConverter.convert(it) }
}
