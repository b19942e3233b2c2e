/*
 * Holds a list of image URI strings, empty by default.
 */
package ai.soldavik.fid.domain.model.support

class UploadImageInfo {
    var uriList: List<String> = listOf()
}
