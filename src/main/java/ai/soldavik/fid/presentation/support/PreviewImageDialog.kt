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
import androidx.core.os.bundleOf

/**
 * The path is kept in the arguments, so a dialog the system re-creates, through the no-argument
 * constructor, shows the same image.
 */
internal class PreviewImageDialog() : FidDialog() {
    constructor(path: String) : this() {
        arguments = bundleOf(PATH_EXTRA to path)
    }

    private val path: String get() = arguments?.getString(PATH_EXTRA).orEmpty()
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

    companion object {
        private const val PATH_EXTRA = "PATH_EXTRA"
    }
}
