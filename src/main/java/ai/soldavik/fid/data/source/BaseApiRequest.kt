package ai.soldavik.fid.data.source

/**
 * Base of the request bodies; it adds no field to them.
 */
open class BaseApiRequest
