/*
 * A day count, zero by default, with a flag defaulting to true.
 */
package ai.soldavik.fid.domain.model.checkingRetention

class RetentionInfo {
    var retentionDay = 0

    var isValue = true
}
