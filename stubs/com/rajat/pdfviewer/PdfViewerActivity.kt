/*
 * Stand-in for com.rajat.pdfviewer (afreakyelf Pdf-Viewer, not served here): the launch call the
 * community uses, and a plain screen that names the document and where it comes from instead of
 * rendering its pages.
 */
package com.rajat.pdfviewer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class PdfViewerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.text = (intent.getStringExtra("pdf_title") ?: "") + "\n" + (intent.getStringExtra("pdf_url") ?: "")
        setContentView(text)
    }

    companion object {
        fun launchPdfFromUrl(
            context: Context?,
            pdfUrl: String?,
            pdfTitle: String?,
            directoryName: String?,
            enableDownload: Boolean = true
        ): Intent {
            val intent = Intent(context, PdfViewerActivity::class.java)
            intent.putExtra("pdf_url", pdfUrl)
            intent.putExtra("pdf_title", pdfTitle)
            intent.putExtra("directory_name", directoryName)
            intent.putExtra("enable_download", enableDownload)
            return intent
        }
    }
}
