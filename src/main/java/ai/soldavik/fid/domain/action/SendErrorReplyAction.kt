/*
 * Posts a reply to an existing game error. The text must not be blank, and attached images are
 * uploaded first so their URIs go with the reply.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory
import java.io.File

class SendErrorReplyAction : BaseAction<SendErrorReplyAction.SendErrorReplyRV, Unit>() {
    override suspend fun execute(requestValue: SendErrorReplyRV) {
        validateInput(requestValue)
        val supportRepo = RepoFactory.getSupportRepo()
        // If the upload throws, the exception is printed and the reply is still sent with no image
        // URIs.
        val imageUris: List<String> = try {
            if (requestValue.imageFileList.isNotEmpty()) {
                val imageResponse = supportRepo.uploadErrorImageList(requestValue.imageFileList)
                imageResponse.uriList
            } else emptyList()
        } catch (ex: Exception) {
            ex.printStackTrace()
            emptyList()
        }
        supportRepo.sendErrorReply(requestValue.errorId, requestValue.content, imageUris)
    }

    private fun validateInput(requestValue: SendErrorReplyRV) {
        if (requestValue.content.isNullOrBlank()) throw ErrorReplyException(
            ErrorReplyException.TYPE.EMPTY, ErrorReplyException.FIELD.CONTENT
        )
    }

    class SendErrorReplyRV(
        val errorId: String
    ) : RequestValue {
        /**
         * Content and images are set after construction; content left null fails validation with
         * FIELD.CONTENT.
         */
        var content: String? = null
        var imageFileList: List<File> = ArrayList()
    }
}
