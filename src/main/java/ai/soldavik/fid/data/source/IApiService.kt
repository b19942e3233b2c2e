package ai.soldavik.fid.data.source

/**
 * Marker of the Retrofit service interfaces.
 */
interface IApiService
