/*
 * Converts a ticket list row into a GameError. Most source fields are lists, and only the first
 * element of each is used. Numeric values arrive as strings and are parsed, falling back to -1 or
 * leaving the field unset when missing or non-numeric. The status code is mapped to the STATUS
 * enum, and timestamps in seconds become formatted date strings.
 */
package ai.soldavik.fid.data.source.model.converter

import ai.soldavik.fid.base.converter.IConverter
import ai.soldavik.fid.data.source.model.stringee.StringeeTicketListRowData
import ai.soldavik.fid.domain.model.DateInfo
import ai.soldavik.fid.domain.model.support.GameError
import ai.soldavik.fid.domain.model.support.GameErrorTypeInfo
import ai.soldavik.fid.utils.TimeUtils

class StringeeTicketListRowDataToGameError : IConverter<StringeeTicketListRowData, GameError> {
    override fun convert(source: StringeeTicketListRowData): GameError {
        return GameError().apply {
            id = source.id
            // Extra game codes are dropped, and an empty or null list gives null.
            gameCode = source.gameCodeList?.firstOrNull()
            gameServer = source.gameServerList?.firstOrNull()
            nickName = source.nickNameList?.firstOrNull()
            // typeInfo is set only when the first error type parses as an integer, e.g. "3" gives
            // type 3 with ACTIVE status. "x", an empty list or null leave typeInfo at its default.
            source.errorTypeList?.firstOrNull()?.toIntOrNull()?.let { errorTypeId ->
                typeInfo =
                    GameErrorTypeInfo().apply {
                        type = errorTypeId
                        status = GameErrorTypeInfo.STATUS.ACTIVE
                    }
            }
            description = source.contentList?.firstOrNull()
            // Image URIs come as one ';'-joined string, e.g. "a;b" gives [a, b]; an empty one gives none.
            imageUriList = source.imageUriList?.firstOrNull()?.takeIf { it.isNotEmpty() }?.split(";") ?: emptyList()
            // A missing or non-numeric OS type becomes -1, so "2" gives 2 and "ios" gives -1.
            osType = source.osTypeList?.firstOrNull()?.toIntOrNull() ?: -1
            osVersion = source.osVersionList?.firstOrNull()
            device = source.deviceList?.firstOrNull()
            // A null status defaults to CREATED.
            status = source.status?.let { getValueOfStatus(it) } ?: GameError.STATUS.CREATED
            dateInfo = DateInfo().apply {
                createdDate =
                    source.createdTime?.let {
                        // Seconds are multiplied by 1000 to give milliseconds before formatting.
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
            // A null serial becomes -1.
            serial = source.serial ?: -1
        }
    }

    /**
     * Codes 0, 1 and 2 map to CREATED, PROCESSING and PENDING. Every other code, negatives
     * included, maps to DONE, e.g. 3 or -1.
     */
    private fun getValueOfStatus(value: Int): GameError.STATUS {
        return when (value) {
            0 -> GameError.STATUS.CREATED
            1 -> GameError.STATUS.PROCESSING
            2 -> GameError.STATUS.PENDING
            else -> GameError.STATUS.DONE
        }
    }
}
