/*
 * Returns the GlideImageLoader object whenever an IImageLoader is asked for.
 */
package ai.soldavik.fid.common.imageloader

object ImageLoaderFactory {
    fun glide(): IImageLoader {
        return GlideImageLoader
    }
}
