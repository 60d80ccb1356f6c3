package fragments

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sebt.courses.R
import utils.MediaHelper

/** The composer's attach choices: photo or video, camera, document, audio. */
class AttachmentSheet : BottomSheetDialogFragment() {

    companion object {
        fun newInstance() = AttachmentSheet()
    }

    private val messageFragment: MessageFragment
        get() = requireParentFragment() as MessageFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_attachment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.txt_attach_gallery).setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            messageFragment.startActivityForResult(intent, MediaHelper.getGalleryRequestCode())
        }
        view.findViewById<View>(R.id.txt_attach_camera).setOnClickListener {
            val file = MediaHelper.newCaptureFile(requireContext())
            val uri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".videobox.files", file)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            messageFragment.startActivityForResult(intent, MediaHelper.getCameraRequestCode())
        }
        view.findViewById<View>(R.id.txt_attach_document).setOnClickListener {
            messageFragment.requestStoragePermission(false)
        }
        view.findViewById<View>(R.id.txt_attach_audio).setOnClickListener {
            messageFragment.requestStoragePermission(true)
        }
    }
}
