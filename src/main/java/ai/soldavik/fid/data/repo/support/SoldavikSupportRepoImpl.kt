/*
 * Implements the support repository by turning domain objects into request models, sending them
 * through the Funzy SupportService, and converting responses back into domain types or DataPage
 * wrappers. Most methods go through invokeApi; only getGameErrorType executes its call directly
 * and throws via ExceptionHelper. String ids from callers are parsed to Long at this boundary, and
 * image lists travel as semicolon-joined strings. Paged methods build a DataPage from the server
 * list and total.
 */
package ai.soldavik.fid.data.repo.support

import ai.soldavik.fid.base.BaseRepo
import ai.soldavik.fid.base.converter.ListConverter
import ai.soldavik.fid.data.repo.ISupportRepo
import ai.soldavik.fid.data.source.ApiConfig
import ai.soldavik.fid.data.source.ExceptionHelper
import ai.soldavik.fid.data.source.invokeApi
import ai.soldavik.fid.data.source.invokeFunzyService
import ai.soldavik.fid.data.source.model.converter.GameErrorDataToGameError
import ai.soldavik.fid.data.source.model.converter.GameErrorTypeDataToGameErrorType
import ai.soldavik.fid.data.source.model.converter.SupportChatDataToSupportChat
import ai.soldavik.fid.data.source.model.converter.UploadImageResponseToUploadImageInfo
import ai.soldavik.fid.data.source.model.game.GameErrorData
import ai.soldavik.fid.data.source.model.game.GameErrorListRequest
import ai.soldavik.fid.data.source.model.support.ErrorResolveRequest
import ai.soldavik.fid.data.source.model.support.GameErrorRequest
import ai.soldavik.fid.data.source.model.support.SendErrorReplyRequest
import ai.soldavik.fid.data.source.model.support.SupportChatListRequest
import ai.soldavik.fid.data.source.service.SupportService
import ai.soldavik.fid.domain.APIException
import ai.soldavik.fid.domain.model.DataPage
import ai.soldavik.fid.domain.model.support.GameError
import ai.soldavik.fid.domain.model.support.GameErrorTypeInfo
import ai.soldavik.fid.domain.model.support.SupportChat
import ai.soldavik.fid.domain.model.support.UploadImageInfo

import java.io.File

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class SoldavikSupportRepoImpl : BaseRepo(),
    ISupportRepo {
    /**
     * Image URIs are flattened into one string, so ["a.png", "b.png"] is sent as "a.png;b.png";
     * the response itself is ignored.
     */
    override fun reportGameError(gameError: GameError) {
        invokeFunzyService(SupportService::class.java).reportGameError(
            GameErrorRequest(
                gameCode = gameError.gameCode,
                server = gameError.gameServer,
                nickName = gameError.nickName,
                errorType = gameError.typeInfo?.type,
                detail = gameError.description,
                image = gameError.imageUriList.joinToString(";"),
                osType = gameError.osType,
                device = gameError.device
            )
        ).invokeApi { _, _ -> }
    }


    override fun getGameErrorType(): List<GameErrorTypeInfo> {
        val rs = invokeFunzyService(SupportService::class.java).getGameErrorType().execute()
        // A successful response with a null body falls through to the throw, just like an
        // unsuccessful one.
        if (rs.isSuccessful) {
            rs.body()?.let {
                return ListConverter(GameErrorTypeDataToGameErrorType()).convert(it)
            }
        }
        throw ExceptionHelper.throwException(rs)
    }


    override fun uploadErrorImageList(imageFileList: List<File>): UploadImageInfo {
        return invokeFunzyService(SupportService::class.java).uploadErrorImage(
            imageFileList.map {
                // Every file becomes its own part under the same "files" field, named after the
                // file and sent with a generic image media type.
                MultipartBody.Part.createFormData(
                    "files",
                    it.name, it.asRequestBody("image/*".toMediaType())
                )
            }
        )
            .invokeApi { _, response ->
                UploadImageResponseToUploadImageInfo().convert(response)
            }
    }

    override fun getGameErrorList(
        gameCode: String,
        status: GameError.STATUS?,
        page: Int,
        limit: Int
    ): DataPage<GameError> {
        return invokeFunzyService(SupportService::class.java).getGameErrorList(
            GameErrorListRequest(
                code = gameCode,
                status = status?.let { ApiConfig.getSoldavikSupportStatusValue(it) },
                page = page,
                limit = limit
            )
        ).invokeApi { _, response ->
            DataPage<GameError>().apply {
                // The non-null assertion throws if the response has no errorList, even when total
                // is present.
                dataList = ListConverter(GameErrorDataToGameError()).convert(response.errorList!!)
                // Page and limit echo the caller's request, not values read from the response.
                this.page = page
                this.limit = limit
                // A missing total is reported as zero.
                total = response.total ?: 0
            }
        }
    }

    override fun getGameErrorById(errorId: String, gameCode: String): GameError {
        // Reuses the list endpoint with an id filter rather than a dedicated lookup; a non-numeric
        // errorId sends a null id.
        return invokeFunzyService(SupportService::class.java).getGameErrorList(
            GameErrorListRequest(
                code = gameCode,
                id = errorId.toLongOrNull()
            )
        ).invokeApi { _, rs ->
            var foundError: GameErrorData? = null
            // The list is filtered again on the client, so other entries in the response are
            // skipped and only the matching id is converted.
            rs.errorList?.let {
                // Take the first entry whose id matches
                foundError = it.firstOrNull { errorData -> errorData.id == errorId.toLongOrNull() }
            }
            // Both a missing list and no matching entry end in NOT_FOUND_ERROR.
            if (foundError == null) {
                throw APIException(APIException.NOT_FOUND_ERROR)
            }
            GameErrorDataToGameError().convert(foundError!!)
        }
    }


    override fun getSupportChatList(
        page: Int,
        limit: Int,
        gameErrorId: String
    ): DataPage<SupportChat> {
        return invokeFunzyService(SupportService::class.java).getSupportChatList(
            SupportChatListRequest(
                errorId = gameErrorId.toLongOrNull() ?: -1,
                page = page,
                limit = limit
            )
        ).invokeApi { _, rs ->
            DataPage<SupportChat>().apply {
                // Like getGameErrorList, this asserts the chat list is present and throws
                // otherwise.
                dataList =
                    ListConverter(SupportChatDataToSupportChat()).convert(rs.supportChatList!!)
                this.page = page
                this.limit = limit
                total = rs.total ?: 0
            }
        }
    }

    override fun resolveError(gameErrorId: String) {
        // A non-numeric id is sent as -1, and the response is ignored.
        return invokeFunzyService(SupportService::class.java).resolveError(
            ErrorResolveRequest(id = gameErrorId.toLongOrNull() ?: -1)
        ).invokeApi { _, _ -> }
    }

    override fun sendErrorReply(errorId: String, content: String?, imageUriList: List<String>) {
        // Reply images use the same semicolon joining as reportGameError, and an unparseable
        // errorId becomes -1.
        return invokeFunzyService(SupportService::class.java).sendErrorReply(
            SendErrorReplyRequest(
                errorId = errorId.toLongOrNull() ?: -1,
                content = content,
                imageUri = imageUriList.joinToString(";")
            )
        ).invokeApi { _, _ -> }
    }

}
