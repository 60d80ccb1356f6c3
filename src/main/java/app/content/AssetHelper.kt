/*
 * Sorts attachment URLs and type strings into media kinds by their text after the last dot, opens
 * each asset in a matching viewer, and downloads files through the system DownloadManager.
 * openAsset routes PDFs, audio, video and images to their screens and sends CSV files to
 * downloadFile. downloadFile checks the network and, below Android 13, the write permission.
 * Without that permission it hands off to requestStoragePermission, whose grant callback calls
 * downloadFile again. The ids of queued downloads are kept with their asset names in
 * downloadNames.
 */
package app.content

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import models.Asset
import models.Channel
import models.Message
import app.resources.R_drawable
import fragments.MessageFragment
import app.ui.PlayAudioDialogFragment
import com.community.activities.ChannelDetailsActivity
import com.community.activities.ImagesActivity
import com.community.activities.VideoActivity
import com.rajat.pdfviewer.PdfViewerActivity
import permissions.PermissionHelper
import utils.Permissions
import utils.isNetworkAvailable
import utils.openAppSettings
import utils.showToast
import java.util.Locale

object AssetHelper {
    enum class FileType(val label: String) {
        IMAGE("image"),
        VIDEO("video"),
        MP4("mp4"),
        PGN("pgn"),
        PDF("pdf"),
        ZIP("zip"),
        PPT("ppt"),
        PPTX("pptx"),
        RAR("rar"),
        JPEG("jpeg"),
        JPG("jpg"),
        PNG("png"),
        SVG("svg"),
        WEBP("webp"),
        SVG_XML("svg+xml"),
        MP3("mp3"),
        AUDIO("audio"),
        WAV("wav"),
        M4A("m4a"),
        X_M4A("x-m4a"),
        MPEG("mpeg"),
        CSV("csv"),
        NONE("none");

        companion object {
            /**
             * The match is exact and case-sensitive, so "PDF", "gif" or a null label give NONE.
             */
            fun findByLabel(label: String?): FileType {
                return values().firstOrNull { it.label == label } ?: NONE
            }
        }
    }

    /**
     * Keys are the ids returned by DownloadManager.enqueue, and values are asset names; assets
     * without a name get no entry.
     */
    private val downloadNames = HashMap<Long, String>()
    fun requestStoragePermission(
        activity: AppCompatActivity, assets: Asset,
        showMessage: Boolean
    ) {
        val permissionReadMediaList: Array<String>
        // From Android 13 the media read permissions are requested; older versions ask for
        // external storage read and write instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionReadMediaList = arrayOf(
                Permissions.readMediaImages(),
                Permissions.readMediaVideo(),
                Permissions.readMediaAudio()
            )
            // On grant the callback calls downloadFile, which re-checks the network and, below
            // Android 13, the write permission.
            PermissionHelper.requestFromActivity(activity, permissionReadMediaList) { downloadFile(activity, assets, showMessage) }
                .onDenied { exception ->
                    Toast.makeText(activity, "Kindly provide storage permission", Toast.LENGTH_SHORT)
                        .show()
                    val deniedPermanently = exception.permanentlyDenied
                    // The app settings open only when exception.permanentlyDenied returns a non-empty
                    // collection. Null or empty only shows the toast.
                    if (deniedPermanently?.isNotEmpty() == true) {
                        openAppSettings(activity)
                    }
                }
        } else {
            permissionReadMediaList = arrayOf<String>(
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
            PermissionHelper.requestFromActivity(activity, permissionReadMediaList) { downloadFile(activity, assets, showMessage) }
                .onDenied { exception ->
                    Toast.makeText(activity, "Kindly provide storage permission", Toast.LENGTH_SHORT)
                        .show()
                    val deniedPermanently = exception.permanentlyDenied
                    if (deniedPermanently?.isNotEmpty() == true) {
                        openAppSettings(activity)
                    }
                }
        }
    }

    fun downloadFile(
        activity: AppCompatActivity, file: Asset,
        showMessage: Boolean
    ): Boolean {
        if (!isNetworkAvailable(activity)) {
            showToast(
                activity,
                "Please connect to working internet connection"
            )
            return false
        }
        // From Android 13 no runtime permission is checked before queuing the download; below it,
        // WRITE_EXTERNAL_STORAGE must already be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
                activity,
                "android.permission.WRITE_EXTERNAL_STORAGE"
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (showMessage) {
                showToast(activity, "Download Started")
            }
            val manager: DownloadManager =
                activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val request = DownloadManager.Request(
                Uri.parse(
                    file.url
                )
            )
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            request.setTitle(file.title)
            request.setDescription("Downloading...")
            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // The saved file takes the last path segment of the URL, e.g. ".../files/report.pdf"
            // is saved as "report.pdf" in Downloads.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getFileName(Uri.parse(file.url).path))
            request.setMimeType("*/*")
            val enqueue = manager.enqueue(request)
            var name = file.name
            if (name != null) {
                downloadNames.put(enqueue, name)
            }
            Log.d("Downloading", "downloadFile: $downloadNames")
        }
        else
        {
            requestStoragePermission(activity, file, showMessage)
            // Only asks for permission; the download starts once it is granted, so the caller
            // gets false here.
            return false
        }

        // True only means the request was queued, not that the download finished.
        return true
    }

    /**
     * Anything that is not image, audio or video comes back unchanged, e.g. "pdf" returns "pdf"
     * and null returns null.
     */
    fun getMediaType(url: String?): String? {
        return if (isImage(url)) {
            FileType.IMAGE.label
        } else if (isAudio(url)) {
            FileType.AUDIO.label
        } else if (isVideo(url)) {
            FileType.VIDEO.label
        } else {
            url
        }
    }

    /**
     * With no slash, lastIndexOf gives -1, so the whole string is returned, e.g. "a.pdf" stays
     * "a.pdf".
     */
    fun getFileName(path: String?): String {
        if (path.isNullOrEmpty()) {
            return ""
        } else
            return path.substring(path.lastIndexOf("/")+1)
    }

    /**
     * Returns the text after the last dot, e.g. "a/b.tar.gz" gives "gz". Input with no dot, empty
     * input or null comes back unchanged, so a bare type such as "mp3" or "image" passes through
     * as itself.
     */
    fun getExtension(s: String?): String? {
        var s = s
        if (!(s == null || s.isEmpty()) && s.contains(".")) {
            val i = s.lastIndexOf(".")
            s = s.substring(i)
            s = s.replace(".", "")
        }
        return s
    }

    /**
     * No lowercasing happens here, so "file.PDF" yields "none" while isAudio, isVideo and isImage
     * do lowercase.
     */
    fun getFileTypeName(path: String?) : String
    {
        return FileType.findByLabel(getExtension(path)).label
    }

    fun isKnownType(path: String?) : Boolean
    {
        return getFileTypeName(path) != FileType.NONE.label
    }

    fun isAudio(url: String?): Boolean {
        if (url == null || url.isEmpty()) {
            return false
        }

        val audioTypes = arrayOf(
            FileType.MP3.label,
            FileType.WAV.label,
            FileType.M4A.label,
            FileType.X_M4A.label,
            FileType.MPEG.label,
            FileType.AUDIO.label,
        )
        // The extension is lowercased with the default locale, so "SONG.MP3" and a bare "audio"
        // type both count as audio.
        for (type in audioTypes) {
            if (getExtension(url)
                    ?.lowercase(Locale.getDefault())
                    .equals(type)
            ) {
                return true
            }
        }
        return false
    }

    fun isVideo(url: String?): Boolean {
        if (url == null || url.isEmpty()) {
            return false
        }
        val videoTypes = arrayOf(FileType.MP4.label, FileType.VIDEO.label)
        for (type in videoTypes) {
            if (getExtension(url)
                    ?.lowercase(Locale.getDefault())
                    .equals(type)
            ) {
                return true
            }
        }
        return false
    }

    fun isImage(url: String?): Boolean {
        if (url == null || url.isEmpty()) {
            return false
        }

        // "gif" counts as an image here, but it has no FileType entry, so getChannelIcon gives it
        // the unknown icon.
        val imageTypes = arrayOf(
            FileType.JPG.label,
            FileType.PNG.label,
            "gif",
            FileType.JPEG.label,
            FileType.WEBP.label,
            FileType.IMAGE.label
        )
        for (type in imageTypes) {
            if (getExtension(url)
                    ?.lowercase(Locale.getDefault())
                    .equals(type)
            ) {
                return true
            }
        }
        return false
    }

    fun openAsset(
        activity: AppCompatActivity,
        messageFragment: MessageFragment?,
        file: Asset,
        messageModel: Message?,
        filesList: ArrayList<Asset>,
        source: String? = null,
        quotedMessage: Message? = null
    ) {
        val intent: Intent
        // The type must equal "pdf" exactly. Only this branch and the image branch reach
        // startActivity at the end; every other branch returns early.
        if (file.type.equals(FileType.PDF.label)) {
            intent = PdfViewerActivity.launchPdfFromUrl(activity, file.url, file.title, "", enableDownload = false)
        } else if (isAudio(file.type)) {
            PlayAudioDialogFragment.newInstance(messageModel, file)
                .show(activity.supportFragmentManager, "tag_sheet_transaction_fragment")
            return
        } else if (isVideo(file.type)) {
            intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("RESOURCE_LINK", file.url)
            activity.startActivity(intent)
            return
        } else if (isImage(file.type)) {
            // The channel used for the analytics event comes from the activity when it is a
            // ChannelDetailsActivity, and otherwise from the fragment, which may be null.
            val channel: Channel? = if (activity is ChannelDetailsActivity) {
                activity.channel
            } else {
                messageFragment?.channel
            }
            CommunityAnalytics.logMediaOpened(
                channel,
                quotedMessage?.uuid,
                mediaType = getMediaType(file.type),
                messageId = messageModel?.uuid,
                source = source
            )
            // The viewer gets only the image assets from filesList, in their order. POSITION is
            // the index of the first image with the same name as the opened file, or -1 when none
            // matches.
            val images = ArrayList<Asset>()
            for (it in filesList) {
                if (isImage(it.type)) {
                    images.add(it)
                }
            }
            val pos = images.indexOfFirst { it.name.equals(file.name) }
            intent = Intent(activity, ImagesActivity::class.java)
            intent
                .putExtra("MESSAGE", messageModel)
                .putParcelableArrayListExtra("ASSETS", images)
                .putExtra("POSITION", pos)
        } else if (file.type != null && file.type == FileType.CSV.label) {
            downloadFile(activity, file, true)
            return
        } else {
            return
        }
        activity.startActivity(intent)
    }

    /**
     * Expects a type label rather than a URL. JPG, JPEG, PNG and WEBP have no branch of their own,
     * so like unmatched labels they fall to else and get the unknown icon.
     */
    fun getChannelIcon(it: String?): Int {
        return when (FileType.findByLabel(it)) {
            FileType.PGN -> R_drawable.ic_channel_pgn
            FileType.PDF -> R_drawable.ic_channel_pdf
            FileType.ZIP -> R_drawable.ic_channel_ziprar
            FileType.PPT -> R_drawable.ic_channel_ppt
            FileType.PPTX -> R_drawable.ic_channel_ppt
            FileType.MP3 -> R_drawable.ic_channel_audio
            FileType.WAV -> R_drawable.ic_channel_audio
            FileType.M4A -> R_drawable.ic_channel_audio
            FileType.X_M4A -> R_drawable.ic_channel_audio
            FileType.MPEG -> R_drawable.ic_channel_audio
            FileType.AUDIO -> R_drawable.ic_channel_audio
            FileType.VIDEO -> R_drawable.ic_channel_video
            FileType.MP4 -> R_drawable.ic_channel_video
            FileType.RAR -> R_drawable.ic_channel_ziprar
            FileType.SVG -> R_drawable.ic_channel_image
            FileType.IMAGE -> R_drawable.ic_channel_image
            FileType.CSV -> R_drawable.ic_channel_csvicon
            FileType.SVG_XML -> R_drawable.ic_channel_image
            FileType.NONE -> R_drawable.ic_channel_unknown
            else -> R_drawable.ic_channel_unknown
        }
    }
}
