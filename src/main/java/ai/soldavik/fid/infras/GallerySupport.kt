package ai.soldavik.fid.infras

import android.app.Activity
import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

/**
 * Turns an image picked from the gallery into a file the app can read and upload.
 */
object GallerySupport {

    /**
     * A file Uri gives its path. A content Uri gives the MediaStore path when that file can be read;
     * otherwise (scoped storage, other providers) its content is copied once into the cache, under
     * a name fixed by the Uri, so picking the same image again gives the same path. Null when the
     * content cannot be read.
     */
    fun getRealPathFromURI(activity: Activity, type: String, uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        val column = when (type) {
            "MEDIA_STORE_IMAGE_TYPE" -> MediaStore.Images.Media.DATA
            else -> MediaStore.MediaColumns.DATA
        }
        val mediaPath = queryColumn(activity, uri, column)
        if (mediaPath != null && File(mediaPath).canRead()) return mediaPath
        return copyToCache(activity, uri)
    }

    /**
     * The size in bytes from the provider, else from the file itself, else by reading the content;
     * -1 when none of these works.
     */
    fun getFileSize(activity: Activity, uri: Uri): Long {
        queryColumn(activity, uri, OpenableColumns.SIZE)?.toLongOrNull()?.let { return it }
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path?.let { File(it).length() } ?: -1
        return try {
            activity.contentResolver.openInputStream(uri)?.use { input ->
                var size = 0L
                val buffer = ByteArray(8 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    size += read
                }
                size
            } ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    private fun queryColumn(activity: Activity, uri: Uri, column: String): String? {
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return null
        return try {
            activity.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(column)
                if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) cursor.getString(index) else null
            }
        } catch (e: Exception) {
            // Providers that do not know the column throw instead of leaving it out.
            null
        }
    }

    private fun copyToCache(activity: Activity, uri: Uri): String? {
        val name = queryColumn(activity, uri, OpenableColumns.DISPLAY_NAME)
            ?: uri.lastPathSegment
            ?: "image"
        val file = File(
            activity.cacheDir,
            "gallery_" + Integer.toHexString(uri.toString().hashCode()) + "_" + name.replace('/', '_')
        )
        return try {
            activity.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
                file.absolutePath
            }
        } catch (e: Exception) {
            e.printStackTrace()
            file.delete()
            null
        }
    }
}
