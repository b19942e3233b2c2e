package ai.soldavik.fid.domain

/**
 * A local error, such as a failed validation, that reaches the screens as it is, not as an API
 * message.
 */
open class UnhandledException : Exception()
