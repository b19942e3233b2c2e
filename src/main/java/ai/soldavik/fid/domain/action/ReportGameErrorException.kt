/*
 * Records which report field failed validation and the kind of failure.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.domain.UnhandledException

class ReportGameErrorException(val type: TYPE, val field: FIELD) : UnhandledException() {
    enum class TYPE { EMPTY }
    enum class FIELD { GAME, SERVER_NAME, CHARACTER, ERROR_TYPE, DESCRIPTION }
}
