package models

/** An uploaded file; localPath is the file it was uploaded from on this device. */
data class Asset(
    var uuid: String? = null,
    var name: String? = null,
    var title: String? = null,
    var type: String? = null,
    var url: String? = null,
    var size: String? = null,
    var localPath: String? = null,
    var thumbnailUrl: String? = null,
    var duration: Long? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator<Asset>()
    }
}

data class AssetResponse(var assets: List<Asset>? = null)

data class FilesResponse(var files: List<Asset>? = null)

enum class MessageStatus { STARTED, FINISHED }

/** A file queued in the composer, uploading until its status is FINISHED. */
data class Attachment(
    var absolutePath: String? = null,
    var uri: String? = null,
    var status: MessageStatus = MessageStatus.STARTED,
    var progress: Int = 0,
    var thumbnail: String? = null
) {
    /** Ticked in the attachment sheet's recent media. */
    var isSelected: Boolean = false
}

data class LinkPreview(
    var url: String? = null,
    var title: String? = null,
    var siteName: String? = null,
    var description: String? = null,
    var success: Boolean? = null,
    var images: List<String>? = null,
    var favicons: List<String>? = null
)

data class LinkPreviewRequest(var urls: List<String>)

data class LinkPreviewResponse(var links: ArrayList<LinkPreview>? = null)

data class LinkPreviewUpdate(var messageUuid: String? = null, var linkPreviews: ArrayList<LinkPreview>? = null)
