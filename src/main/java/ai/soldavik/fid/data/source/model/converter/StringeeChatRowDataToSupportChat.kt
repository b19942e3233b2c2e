/*
 * Converts a support chat row into a SupportChat and separates the message text from an image list
 * appended to it. getContent cuts a trailing 'label_images:' section from the detail.
 * getImageUriList parses that same section into URIs, so both patterns must stay in step.
 */
package ai.soldavik.fid.data.source.model.converter

import ai.soldavik.fid.base.converter.IConverter
import ai.soldavik.fid.data.source.model.stringee.StringeeChatRowData
import ai.soldavik.fid.domain.model.DateInfo
import ai.soldavik.fid.domain.model.support.SupportChat
import ai.soldavik.fid.utils.TimeUtils
import java.util.regex.Pattern

class StringeeChatRowDataToSupportChat : IConverter<StringeeChatRowData, SupportChat> {
    override fun convert(source: StringeeChatRowData): SupportChat {
        return SupportChat().apply {
            id = source.id
            errorId = source.ticketId
            sender =
                when {
                    // Only isInternal equal to 1 marks an admin message, and any other value gives
                    // USER.
                    source.isInternal == 1 -> SupportChat.SENDER.ADMIN
                    else -> SupportChat.SENDER.USER
                }
            detail = getContent(source.content)
            imageUriList = getImageUriList(source.content)
            dateInfo = DateInfo().apply {
                createdDate =
                    source.createdTime?.let {
                        // The time is in seconds and is scaled to milliseconds, e.g. 1700000000
                        // becomes 1700000000000. A null time leaves the date null.
                        TimeUtils.formatDate(
                            it * 1000,
                            "yyyy-MM-dd'T'HH:mm:ss"
                        )
                    }
                modifiedDate =
                    source.modifiedTime?.let {
                        TimeUtils.formatDate(
                            it * 1000,
                            "yyyy-MM-dd'T'HH:mm:ss"
                        )
                    }
            }
        }
    }

    private fun getContent(content: String?): String? {
        // Without the MULTILINE flag, $ matches only at the end of input, and . does not cross
        // newlines, so the marker must sit on the last line. For example, 'Hi label_images:a;b'
        // becomes 'Hi'.
        return if (content?.contains(Regex("\\s*label_images:.+$") ) == true) {
            content.replace(Regex("\\s*label_images:.+$"), "")
        } else content
    }

    private fun getImageUriList(content: String?): List<String> {
        return if (content?.contains(Regex("\\s*label_images:.+$") ) == true) {
            val pattern = Pattern.compile("\\s*label_images:.+$")
            val match = pattern.matcher(content)
            val imageUriString =
                if (match.find()) match.group().replace(Regex("\\s*label_images:"), "") else ""
            if (imageUriString.isEmpty()) emptyList()
            else imageUriString.split(";")
        } else emptyList()
    }

}
