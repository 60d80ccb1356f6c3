package app.content

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import java.io.File

/** Loads the community screens' images with Glide. */
object ImageLoader {
    @JvmField
    val instance = this

    fun loadFile(imageView: ImageView, file: File) {
        Glide.with(imageView).load(file).into(imageView)
    }

    fun loadImageWithFallback(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).error(app.resources.R_drawable.ic_channel_image).into(imageView)
    }

    /** The image at url, or the name's initials in place of it when there is none. */
    fun load(imageView: ImageView, url: String?, initials: TextView?, name: String?, id: Any?) {
        if (url.isNullOrEmpty() && initials != null) {
            imageView.visibility = View.GONE
            initials.visibility = View.VISIBLE
            initials.text = (name ?: "").split(" ").filter { it.isNotEmpty() }.take(2)
                .joinToString("") { it.take(1).uppercase() }
            return
        }
        initials?.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        Glide.with(imageView).load(url).into(imageView)
    }
}
