/*
 * Implements the support repository over two HTTP backends. Tickets, ticket lists, ticket detail,
 * chat notes, resolving and replies go through StringeeService, while error types and image
 * uploads go through SupportService from invokeFunzyService. Most methods build a request, pass
 * the call to invokeApi, and map the response in a lambda through a converter into domain models.
 * The two private builders share ApiConfig.stringeeProject and the profile's sub from
 * FIDPreferences, so created tickets and ticket searches are keyed by the same project and user.
 */
package ai.soldavik.fid.data.repo.support

import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.base.BaseRepo
import ai.soldavik.fid.base.converter.ListConverter
import ai.soldavik.fid.data.repo.ISupportRepo
import ai.soldavik.fid.data.source.ApiConfig
import ai.soldavik.fid.data.source.ExceptionHelper
import ai.soldavik.fid.data.source.invokeApi
import ai.soldavik.fid.data.source.invokeFunzyService
import ai.soldavik.fid.data.source.invokeStringeeService
import ai.soldavik.fid.data.source.model.converter.GameErrorTypeDataToGameErrorType
import ai.soldavik.fid.data.source.model.converter.StringeeChatRowDataToSupportChat
import ai.soldavik.fid.data.source.model.converter.StringeeTicketListRowDataToGameError
import ai.soldavik.fid.data.source.model.converter.UploadImageResponseToUploadImageInfo
import ai.soldavik.fid.data.source.model.stringee.StringeeChatReplyRequest
import ai.soldavik.fid.data.source.model.stringee.StringeeCreateTicketRequest
import ai.soldavik.fid.data.source.model.stringee.StringeeFieldValueData
import ai.soldavik.fid.data.source.model.stringee.StringeeTicketListRequest
import ai.soldavik.fid.data.source.service.StringeeService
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

/**
 * Holds no fields of its own, so every call obtains a fresh service from invokeStringeeService or
 * invokeFunzyService and the instance keeps no state between calls.
 */
class StringeeSupportRepoImpl : BaseRepo(), ISupportRepo {
    /**
     * The empty result lambda discards the created ticket, so the caller gets nothing back from a
     * successful report.
     */
    override fun reportGameError(gameError: GameError) {
        invokeApi(
            invokeStringeeService(StringeeService::class.java).createTicket(
                buildCreateTicketRequest(
                    gameError
                )
            )
        ) { _, _ -> }
    }

    override fun getGameErrorType(): List<GameErrorTypeInfo> {
        // execute() runs the call synchronously and blocks the calling thread until the response
        // arrives.
        val response =
            invokeFunzyService(SupportService::class.java).getGameErrorType().execute()
        // Both checks must pass: an HTTP success with a null body also falls through to the
        // exception below.
        if (response.isSuccessful && response.body() != null) {
            return ListConverter(
                GameErrorTypeDataToGameErrorType()
            ).convert(response.body()!!)
        }
        throw ExceptionHelper.throwException(response)
    }

    override fun uploadErrorImageList(imageFileList: List<File>): UploadImageInfo {
        val service = invokeFunzyService(SupportService::class.java)
        val fileListToUpload = mutableListOf<MultipartBody.Part>()
        imageFileList.forEach { file ->
            fileListToUpload.add(
                MultipartBody.Part.createFormData(
                    "files",
                    file.name,
                    file.asRequestBody("image/*".toMediaType())
                )
            )
        }
        return invokeApi(service.uploadErrorImage(fileListToUpload)) { _, response ->
            UploadImageResponseToUploadImageInfo().convert(
                response
            )
        }
    }

    override fun getGameErrorList(
        gameCode: String,
        status: GameError.STATUS?,
        page: Int,
        limit: Int
    ): DataPage<GameError> {
        // The ticket list request carries the project, user, game code and optional status filter
        // built by buildTicketListRequest.
        return invokeApi(
            invokeStringeeService(StringeeService::class.java).getTicketList(
                buildTicketListRequest(gameCode, status, page, limit)
            )
        ) { _, response ->
            val dataPage = DataPage<GameError>()
            val converter = ListConverter(StringeeTicketListRowDataToGameError())
            // Both data and rowDataList are asserted non-null here, so a response lacking either
            // throws inside this lambda instead of giving an empty page.
            val dataList = converter.convert(response.data!!.rowDataList!!)
            dataPage.dataList = dataList
            // page and limit echo the caller's arguments, not values from the server; only total
            // comes from the response, and it falls back to 0.
            dataPage.page = page
            dataPage.limit = limit
            dataPage.total = response.data?.totalCount ?: 0
            dataPage
        }
    }

    override fun getGameErrorById(errorId: String, gameCode: String): GameError {
        // Only errorId is sent; the answer is a row list, and the row whose id equals errorId is
        // converted. A missing data, missing list or no matching row throws APIException with
        // NOT_FOUND_ERROR.
        return invokeApi(
            invokeStringeeService(StringeeService::class.java).getTicketDetail(
                errorId
            )
        ) { _, response ->
            response.data?.rowDataList?.find { it.id == errorId }?.let { rowData ->
                return@let StringeeTicketListRowDataToGameError().convert(
                    rowData
                )
            }
                ?: throw APIException(APIException.NOT_FOUND_ERROR)
        }
    }

    override fun getSupportChatList(page: Int, limit: Int, gameErrorId: String): DataPage<SupportChat> {
        // Only gameErrorId is passed to the service, and its answer holds every note: page is copied
        // as given, while limit is the list's length, so no further page is asked for.
        return invokeApi(invokeStringeeService(StringeeService::class.java).getChatList(gameErrorId)) { _, response ->
            val dataPage = DataPage<SupportChat>()
            // A missing data or rowList gives an empty list, so the page then has limit 0.
            val dataList = response.data?.rowList?.let { rowList ->
                val converter = ListConverter(StringeeChatRowDataToSupportChat())
                converter.convert(rowList)
            } ?: listOf()
            dataPage.dataList = dataList
            dataPage.page = page
            dataPage.limit = dataList.size
            // totalCount is read from the top level as text; null or a non-numeric value such as
            // "abc" becomes 0.
            dataPage.total = response.totalCount?.toIntOrNull() ?: 0
            dataPage
        }
    }

    /**
     * Marks the ticket with this id as resolved; the response body is ignored.
     */
    override fun resolveError(gameErrorId: String) {
        invokeApi(
            invokeStringeeService(StringeeService::class.java).resolveTicket(
                gameErrorId
            )
        ) { _, _ -> }
    }

    override fun sendErrorReply(
        errorId: String,
        content: String?,
        imageUriList: List<String>
    ) {
        // ApiConfig.getStringeeReplyContent merges the optional text and the image URIs into one
        // content value, which is sent with errorId as the target ticket.
        invokeApi(
            invokeStringeeService(StringeeService::class.java).sendErrorReply(
                StringeeChatReplyRequest(
                    ApiConfig.getStringeeReplyContent(
                        content,
                        imageUriList
                    ), errorId
                )
            )
        ) { _, _ -> }
    }

    private fun buildCreateTicketRequest(gameError: GameError): StringeeCreateTicketRequest {
        return StringeeCreateTicketRequest().also {
            it.project = ApiConfig.stringeeProject
            // A null description is passed as an empty string, both to the subject here and to the
            // content field below.
            it.subject = ApiConfig.getStringeeSubject(
                gameError.description ?: ""
            )
            // content, ostype and project are added on every call; each later field is added only
            // when its source value is present.
            it.fieldValueList = mutableListOf<StringeeFieldValueData>().also { list ->
                list.add(
                    StringeeFieldValueData(
                        fieldName = "content",
                        fieldValue = gameError.description ?: ""
                    )
                )
                list.add(
                    StringeeFieldValueData(
                        fieldName = "ostype",
                        fieldValue = gameError.osType
                    )
                )
                list.add(
                    StringeeFieldValueData(
                        fieldName = "project",
                        ApiConfig.stringeeProject
                    )
                )
                // userid is taken from the stored profile's sub, so a report made without a
                // profile or sub has no userid field.
                FIDPreferences.profile?.sub?.let { sub ->
                    list.add(
                        StringeeFieldValueData(
                            fieldName = "userid", sub
                        )
                    )
                }
                gameError.gameCode?.let { gameCode ->
                    list.add(
                        StringeeFieldValueData(
                            fieldName = "gamecode", gameCode
                        )
                    )
                }
                gameError.gameServer?.let { gameServer ->
                    list.add(
                        StringeeFieldValueData(
                            fieldName = "gameserver", gameServer
                        )
                    )
                }
                gameError.nickName?.let { nickName ->
                    list.add(
                        StringeeFieldValueData(
                            fieldName = "nickname", nickName
                        )
                    )
                }
                // Only the type value of typeInfo is sent, not the whole object.
                gameError.typeInfo?.let { typeInfo ->
                    list.add(
                        StringeeFieldValueData(
                            fieldName = "errortype", typeInfo.type
                        )
                    )
                }
                gameError.osVersion?.let { osVersion ->
                    list.add(
                        StringeeFieldValueData(
                            fieldName = "osversion", osVersion
                        )
                    )
                }
                gameError.device?.let { device ->
                    list.add(
                        StringeeFieldValueData(
                            fieldName = "device", device
                        )
                    )
                }
                // URIs are joined with ";", so ["u1", "u2"] becomes "u1;u2"; an empty list adds no
                // images field.
                if (gameError.imageUriList.isNotEmpty()) {
                    list.add(
                        StringeeFieldValueData(
                            fieldName = "images",
                            gameError.imageUriList.joinToString(";")
                        )
                    )
                }
            }
        }
    }

    /**
     * Builds a filter out of parallel lists in which index i of fieldList, conditionList,
     * valueList and typeList together form one condition, and andList holds the joiners between
     * neighbouring conditions, so it is one entry shorter.
     */
    private fun buildTicketListRequest(
        gameCode: String,
        status: GameError.STATUS? = null,
        page: Int,
        limit: Int
    ): StringeeTicketListRequest {
        return StringeeTicketListRequest(
            project = ApiConfig.stringeeProject,
            page = page,
            limit = limit
        ).also { stringeeTicketListRequest ->
            stringeeTicketListRequest.fieldList =
                mutableListOf(
                    "project",
                    "userid",
                    "gamecode",
                )
            stringeeTicketListRequest.conditionList =
                mutableListOf(
                    "like",
                    "like",
                    "like",
                )
            // Values line up with project, userid and gamecode; with no profile or sub, the user
            // value falls back to an empty string.
            stringeeTicketListRequest.valueList =
                mutableListOf(
                    ApiConfig.stringeeProject,
                    FIDPreferences.profile?.sub ?: "",
                    gameCode,
                )
            // Two joiners link the three base conditions.
            stringeeTicketListRequest.andList =
                mutableListOf(
                    "AND",
                    "AND",
                )
            stringeeTicketListRequest.typeList =
                mutableListOf(
                    "text",
                    "text",
                    "text",
                )
            // A status adds a fourth condition to each list and one more AND, which keeps four
            // conditions with three joiners; the lists were just assigned, so these safe calls
            // always add.
            status?.let {
                stringeeTicketListRequest.fieldList?.add("status")
                stringeeTicketListRequest.conditionList?.add("like")
                stringeeTicketListRequest.valueList?.add(
                    ApiConfig.getStringeeSupportStatusValue(
                        status
                    ).toString()
                )
                stringeeTicketListRequest.andList?.add("AND")
                stringeeTicketListRequest.typeList?.add("text")
            }
        }
    }
}
