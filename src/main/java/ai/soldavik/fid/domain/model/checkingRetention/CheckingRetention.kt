/*
 * Holds two retention flags, optional retention entries and a row count.
 */
package ai.soldavik.fid.domain.model.checkingRetention

class CheckingRetention {
    var checkR1: Boolean = false

    var checkR3: Boolean = false

    var checkingRetentionList: List<RetentionInfo>? = null

    var totalRow = 0
}
