/*
 * Turns a retention API response into the domain CheckingRetention object through two Mapper
 * instances. A per-item mapper turns each RetentionDayData into a RetentionInfo and replaces null
 * values with 0 and false. Each convert call builds a top-level mapper that fills
 * checkingRetentionList from lData and runs the per-item mapper on every element.
 */
package ai.soldavik.fid.data.source.model.converter

import ai.soldavik.fid.base.converter.IConverter
import ai.soldavik.fid.base.converter.Mapper
import ai.soldavik.fid.data.source.model.checking.CheckingRetentionResponse
import ai.soldavik.fid.data.source.model.checking.RetentionDayData
import ai.soldavik.fid.domain.model.checkingRetention.CheckingRetention
import ai.soldavik.fid.domain.model.checkingRetention.RetentionInfo

class CheckingRetentionResponseToCheckingRetention :
    IConverter<CheckingRetentionResponse, CheckingRetention> {

    /**
     * Built once per converter instance and reused by every convert call through listMapper.
     */
    private val retentionMapper =
        Mapper(RetentionDayData::class, RetentionInfo::class).apply {
            addFieldMapper(RetentionInfo::retentionDay) { retentionDay: Int? -> retentionDay ?: 0 }
            // isValue is filled from the differently named rValue
            addNameMapper(RetentionInfo::isValue) { RetentionDayData::rValue }
            // A null rValue becomes false, in the same way that a null retentionDay becomes 0
            // above.
            addFieldMapper(RetentionInfo::isValue) { isValue: Boolean? -> isValue ?: false }
        }

    override fun convert(source: CheckingRetentionResponse) =
        Mapper(CheckingRetentionResponse::class, CheckingRetention::class).apply {
            // checkingRetentionList is filled from the differently named lData
            addNameMapper(CheckingRetention::checkingRetentionList) { CheckingRetentionResponse::lData }
            // Each lData element goes through retentionMapper, and the trailing (source) runs the
            // configured mapper at once.
            addFieldMapper(CheckingRetention::checkingRetentionList, Mapper.listMapper(retentionMapper))
        }(source)
}
