package ai.soldavik.fid.domain.model

/**
 * One page of a list; page counts from 1.
 */
class DataPage<T> {
    var dataList: List<T> = emptyList()
    var page: Int = 1
    var limit: Int = 0
    var total: Int = 0

    val isHasMore: Boolean
        get() = page * limit < total
}
