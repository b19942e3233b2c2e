/*
 * Converts a SupportChatData record into a domain SupportChat by building a Mapper on each call:
 * ids become strings, the image string becomes a list, the numeric type becomes a sender, and the
 * date fields go through a nested Mapper.
 */
package ai.soldavik.fid.data.source.model.converter

import ai.soldavik.fid.base.converter.IConverter
import ai.soldavik.fid.base.converter.Mapper
import ai.soldavik.fid.data.source.model.support.SupportChatData
import ai.soldavik.fid.domain.model.DateInfo
import ai.soldavik.fid.domain.model.support.SupportChat

class SupportChatDataToSupportChat : IConverter<SupportChatData, SupportChat> {
    override fun convert(source: SupportChatData): SupportChat {
        val mapper = Mapper(SupportChatData::class, SupportChat::class)
        mapper.addFieldMapper(SupportChat::id) { id: Long? -> id?.toString() }
        mapper.addFieldMapper(SupportChat::errorId) { errorId: Long? -> errorId?.toString() }
        mapper.addNameMapper(SupportChat::imageUriList) { SupportChatData::imageUri }
        // Image URIs arrive as a single semicolon-separated string
        mapper.addFieldMapper(SupportChat::imageUriList) { imageUri: String? ->
            if (imageUri.isNullOrEmpty()) emptyList() else imageUri.split(";")
        }
        mapper.addNameMapper(SupportChat::sender) { SupportChatData::type }
        // A null type falls back to USER, and a non-null value is looked up through getByValue.
        mapper.addFieldMapper(SupportChat::sender) { type: Int? ->
            type?.let { SupportChat.SENDER.getByValue(it) } ?: SupportChat.SENDER.USER
        }
        // DateInfo is filled from the same source object by a second Mapper.
        mapper.addFieldMapper(SupportChat::dateInfo, Mapper(SupportChatData::class, DateInfo::class))
        return mapper(source)
    }
}
