/*
 * Implements IImageLoader with Glide and ties each request to the given view. loadCircleImage only
 * crops to a circle and has no callbacks. loadImage adds an optional placeholder, an optional
 * circle crop and a listener that turns Glide's outcome into one onFailed or onLoaded call.
 */
package ai.soldavik.fid.common.imageloader

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

object GlideImageLoader : IImageLoader {

    override fun loadCircleImage(view: View, uri: String?, imageView: ImageView) {
        Glide.with(view).load(uri).circleCrop().into(imageView)
    }

    /**
     * With no image view there is nothing to load into, and neither callback runs.
     */
    override fun loadImage(
        view: View,
        path: String,
        imageView: ImageView?,
        placeholder: Drawable?,
        isCircle: Boolean,
        onFailed: () -> Unit,
        onLoaded: () -> Unit
    ) {
        if (imageView == null) return
        var request = Glide.with(view).load(path).placeholder(placeholder)
        if (isCircle) {
            // The result of circleCrop is assigned back, so the crop stays on the request that
            // later gets the listener.
            request = request.circleCrop()
        }
        request.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                onFailed()
                // Returning false lets Glide go on with its own handling, so the loaded image or
                // any error drawable still reaches the view.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                onLoaded()
                return false
            }
        }).into(imageView)
    }
}
