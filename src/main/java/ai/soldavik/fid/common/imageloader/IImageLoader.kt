package ai.soldavik.fid.common.imageloader

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

/**
 * Loads images into views. The view argument ties the load to that view's screen, so the load is
 * dropped when the screen goes away.
 */
interface IImageLoader {

    fun loadCircleImage(view: View, uri: String?, imageView: ImageView)

    /**
     * placeholder is shown until the image is ready. onFailed or onLoaded runs once the load ends.
     */
    fun loadImage(
        view: View,
        path: String,
        imageView: ImageView?,
        placeholder: Drawable? = null,
        isCircle: Boolean = false,
        onFailed: () -> Unit = {},
        onLoaded: () -> Unit = {}
    )
}
