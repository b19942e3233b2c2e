/*
 * Builds an UploadImageInfo whose uriList is the response's extend string split on semicolons.
 */
package ai.soldavik.fid.data.source.model.converter

import ai.soldavik.fid.base.converter.IConverter
import ai.soldavik.fid.data.source.model.support.UploadImageResponse
import ai.soldavik.fid.domain.model.support.UploadImageInfo

class UploadImageResponseToUploadImageInfo : IConverter<UploadImageResponse, UploadImageInfo> {
    override fun convert(source: UploadImageResponse) = UploadImageInfo().also {
        val extend = source.extend
        // A null or empty extend gives an empty list rather than a single empty string.
        it.uriList = if (extend.isNullOrEmpty()) emptyList() else extend.split(";")
    }
}
