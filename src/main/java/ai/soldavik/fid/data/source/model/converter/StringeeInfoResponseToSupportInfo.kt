/*
 * Copies the chat token and assignee from the response's config into a SupportInfo. When config is
 * null, both stay null.
 */
package ai.soldavik.fid.data.source.model.converter

import ai.soldavik.fid.base.converter.IConverter
import ai.soldavik.fid.data.source.model.support.StringeeInfoResponse
import ai.soldavik.fid.domain.model.support.SupportInfo

class StringeeInfoResponseToSupportInfo : IConverter<StringeeInfoResponse, SupportInfo> {
    override fun convert(source: StringeeInfoResponse): SupportInfo {
        return SupportInfo().apply {
            token = source.config?.token
            assignee = source.config?.assignee
        }
    }
}
