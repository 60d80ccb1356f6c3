/*
 * Bottom sheet that must be shown as a child of MessageFragment, because every action goes back
 * through the parent. The gallery and camera intents are started from the parent, so their results
 * arrive there under MediaHelper's request codes. The document and audio rows only ask the parent
 * for storage permission, passing a flag for which kind is wanted. A four-column grid lists recent
 * device media, and the button hands the path of each ticked item to the parent for upload.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.adapters.AttachmentPickerAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sebt.courses.R
import databinding.AttachmentSheetBinding
import models.Attachment
import utils.MediaHelper

/** The composer's attach choices: up to 5 of the recent photos and videos, photo or video, camera, document, audio. */
class AttachmentSheet : BottomSheetDialogFragment() {

    companion object {
        fun newInstance() = AttachmentSheet()
    }

    /**
     * Throws if the sheet has no parent fragment (requireParentFragment) or if the parent is not a
     * MessageFragment (the cast).
     */
    private val messageFragment: MessageFragment
        get() = requireParentFragment() as MessageFragment

    /**
     * Set in onCreateView, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: AttachmentSheetBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AttachmentSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.txt_attach_gallery).setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            // Started on the parent rather than on the sheet, so the result is delivered to
            // MessageFragment.
            messageFragment.startActivityForResult(intent, MediaHelper.getGalleryRequestCode())
        }
        view.findViewById<View>(R.id.txt_attach_camera).setOnClickListener {
            // The camera writes into this new file through a content URI. The authority is the
            // package name plus .videobox.files, and getUriForFile throws if no FileProvider with
            // that authority covers the file.
            val file = MediaHelper.newCaptureFile(requireContext())
            val uri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".videobox.files", file)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // Lets the camera app write to a URI it does not own.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            messageFragment.startActivityForResult(intent, MediaHelper.getCameraRequestCode())
        }
        view.findViewById<View>(R.id.txt_attach_document).setOnClickListener {
            // false here and true on the audio row tell the parent which kind of file is wanted.
            messageFragment.requestStoragePermission(false)
        }
        view.findViewById<View>(R.id.txt_attach_audio).setOnClickListener {
            messageFragment.requestStoragePermission(true)
        }
        // The recent media are queried once, on the main thread, each time the view is created.
        // The adapter also receives this sheet.
        val picker = AttachmentPickerAdapter(requireActivity() as AppCompatActivity, recentMedia(), this)
        binding.rvRecentMedia.layoutManager = GridLayoutManager(requireContext(), 4)
        binding.rvRecentMedia.adapter = picker
        binding.btnText.setOnClickListener {
            // Only items the adapter has marked isSelected are sent, and each one starts its own
            // upload in the parent.
            picker.getItems().filter { it.isSelected }.forEach { messageFragment.addAndUploadAttachment(it.absolutePath) }
        }
    }

    /** The newest photos and videos on the device, at most 20. */
    private fun recentMedia(): List<Attachment> {
        val media = ArrayList<Attachment>()
        val type = MediaStore.MediaColumns.MIME_TYPE
        // Projects only DATA, the file path, sorted newest first by DATE_ADDED. A null cursor
        // leaves the list empty.
        requireContext().contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            arrayOf(MediaStore.MediaColumns.DATA),
            "$type LIKE ? OR $type LIKE ?",
            arrayOf("image/%", "video/%"),
            MediaStore.MediaColumns.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (media.size < 20 && cursor.moveToNext()) {
                // Column 0 is DATA, the only column projected. The loop stops at 20 rows or at the
                // end of the cursor, and use closes the cursor either way.
                media.add(Attachment(absolutePath = cursor.getString(0)))
            }
        }
        return media
    }
}
