/*
 * Keeps at most one MediaRecorder in recorder. startRecording stops any current recording first
 * and then sets up a new recorder in the order MediaRecorder requires: source, format, encoder,
 * file, prepare, start. It stores the recorder only after it starts and then notifies the
 * listener. stopRecording stops and releases the recorder and clears the field.
 */
package utils

import android.media.MediaRecorder
import android.util.Log
import androidx.appcompat.app.AppCompatActivity

/** Records one voice note at a time from the microphone to an AAC file. */
object AudioRecorder {
    private var recorder: MediaRecorder? = null

    interface RecordingListener {
        fun onRecordingStarted()
    }

    @Suppress("DEPRECATION")
    fun startRecording(activity: AppCompatActivity, path: String, listener: RecordingListener) {
        stopRecording()
        var mediaRecorder: MediaRecorder? = null
        try {
            mediaRecorder = MediaRecorder()
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(path)
            mediaRecorder.prepare()
            mediaRecorder.start()
            // The recorder is stored only after start succeeds, so a failed setup never leaves a
            // half-configured recorder as the current one.
            recorder = mediaRecorder
            listener.onRecordingStarted()
        } catch (e: Exception) {
            Log.d("AudioRecorder", "start: " + e.message)
            // If the listener throws after the assignment, recorder is this same instance, so it
            // stays current and is not released. Otherwise the new recorder is released.
            if (recorder !== mediaRecorder) mediaRecorder?.release()
        }
    }

    fun stopRecording() {
        recorder?.let {
            try {
                // MediaRecorder.stop throws when no data has been recorded yet, for example right
                // after start, so the exception is caught and release still runs.
                it.stop()
            } catch (e: Exception) {
                Log.d("AudioRecorder", "stop: " + e.message)
            }
            it.release()
        }
        recorder = null
    }
}
