/*
 * Repository for the error-report flow: report an error, list the error types, upload images, page
 * through a game's reports and their chat, resolve a report, and reply. Every method has a plain
 * synchronous signature, paged calls take a page number and a limit, and getGameErrorList accepts
 * a null status.
 */
package ai.soldavik.fid.data.repo

import ai.soldavik.fid.base.IRepo
import ai.soldavik.fid.domain.model.DataPage
import ai.soldavik.fid.domain.model.support.GameError
import ai.soldavik.fid.domain.model.support.GameErrorTypeInfo
import ai.soldavik.fid.domain.model.support.SupportChat
import ai.soldavik.fid.domain.model.support.UploadImageInfo
import java.io.File

interface ISupportRepo : IRepo {
    fun reportGameError(gameError: GameError)

    fun getGameErrorType(): List<GameErrorTypeInfo>

    fun uploadErrorImageList(imageFileList: List<File>): UploadImageInfo

    fun getGameErrorList(gameCode: String, status: GameError.STATUS?, page: Int, limit: Int): DataPage<GameError>

    fun getGameErrorById(errorId: String, gameCode: String): GameError

    fun getSupportChatList(page: Int, limit: Int, gameErrorId: String): DataPage<SupportChat>

    fun resolveError(gameErrorId: String)

    fun sendErrorReply(errorId: String, content: String?, imageUriList: List<String>)
}
