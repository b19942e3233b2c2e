/*
 * Submits a game error report. Required fields are checked first, then attached images are
 * uploaded and their URIs written into the GameError. Device details are added last, and the
 * report is sent through the support repository. The caller's GameError is changed in place, so it
 * keeps the image URIs and device fields afterwards.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.support.GameError
import ai.soldavik.fid.infras.DeviceInfo
import java.io.File

class ReportGameErrorAction : BaseAction<ReportGameErrorAction.ReportGameErrorRV, Unit>() {

    override suspend fun execute(requestValue: ReportGameErrorRV) {
        validateInput(requestValue)
        val supportRepo = RepoFactory.getSupportRepo()
        // An upload failure is only printed. The report is still sent, just without image URIs.
        try {
            if (requestValue.imageList.isNotEmpty())
                requestValue.error.also {
                    val imageResponse =
                        supportRepo.uploadErrorImageList(requestValue.imageList)
                    it.imageUriList = imageResponse.uriList
                }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        val deviceInfo = DeviceInfo()
        requestValue.error.also {
            // This overwrites any osType the caller set with 1.
            it.osType = 1
            it.osVersion = deviceInfo.osVersion
            it.device = deviceInfo.deviceName
        }
        supportRepo.reportGameError(requestValue.error)
    }

    /**
     * Fields are checked in a fixed order and the first missing one is thrown, so a report lacking
     * both gameCode and description gives FIELD.GAME. An error type of null or -1 counts as
     * missing.
     */
    private fun validateInput(requestValue: ReportGameErrorRV) {
        requestValue.error.also {
            if (it.gameCode.isNullOrBlank())
                throw ReportGameErrorException(
                    ReportGameErrorException.TYPE.EMPTY,
                    ReportGameErrorException.FIELD.GAME
                )
            if (it.gameServer.isNullOrBlank())
                throw ReportGameErrorException(
                    ReportGameErrorException.TYPE.EMPTY,
                    ReportGameErrorException.FIELD.SERVER_NAME
                )
            if (it.nickName.isNullOrBlank())
                throw ReportGameErrorException(
                    ReportGameErrorException.TYPE.EMPTY,
                    ReportGameErrorException.FIELD.CHARACTER
                )
            if (it.typeInfo?.type == null || it.typeInfo?.type == -1)
                throw ReportGameErrorException(
                    ReportGameErrorException.TYPE.EMPTY,
                    ReportGameErrorException.FIELD.ERROR_TYPE
                )
            if (it.description.isNullOrBlank())
                throw ReportGameErrorException(
                    ReportGameErrorException.TYPE.EMPTY,
                    ReportGameErrorException.FIELD.DESCRIPTION
                )
        }
    }

    class ReportGameErrorRV(
        val error: GameError,
        val imageList: List<File>
    ) : RequestValue
}
