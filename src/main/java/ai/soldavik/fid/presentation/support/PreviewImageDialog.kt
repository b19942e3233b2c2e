package ai.soldavik.fid.presentation.support

import ai.soldavik.fid.R
import ai.soldavik.fid.common.gone
import ai.soldavik.fid.common.imageloader.ImageLoaderFactory
import ai.soldavik.fid.presentation.FidDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

internal class PreviewImageDialog(private val path: String) : FidDialog() {
    private var ivPreviewImage: ImageView? = null
    private var prbPreviewImage: ProgressBar? = null

    /**
     * Inflate layout
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fid_dialog_preview_image, container, false)
    }

    /**
     * Views are looked up before the load starts because the load callback reads prbPreviewImage;
     * the safe call there tolerates a null lookup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivPreviewImage = view.findViewById(R.id.ivPreviewImage)
        prbPreviewImage = view.findViewById(R.id.prbPreviewImage)
        // Hide the progress bar once the image has been loaded
        ImageLoaderFactory.glide().loadImage(view, path, ivPreviewImage, null, false, {
        }, {
            prbPreviewImage?.gone()
        })
    }
}
