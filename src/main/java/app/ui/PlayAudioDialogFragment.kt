/*
 * Plays the audio at an asset's URL in a centred dialog, with a play/pause button, a seek bar and
 * an elapsed-time label. onViewCreated reads the message and asset from the arguments, shows the
 * total length and clicks the play button so that playback starts at once. togglePlayback either
 * pauses, resumes, or builds and asynchronously prepares a new MediaPlayer. Once it is prepared, a
 * once-per-second CountDownTimer moves the seek bar and label. The player and the timer are shared
 * fields where null means there is none; completion, error and onDestroy release the player so
 * that the next play builds a new one.
 */
package app.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.content.CommunityAnalytics
import app.content.CommunityTextUtils
import app.resources.LayoutIds
import app.resources.R_drawable
import databinding.PlayAudioDialogBinding
import models.Asset
import models.Message
import utils.formatDuration
import utils.getMediaDuration

class PlayAudioDialogFragment : DialogFragment() {

    /**
     * Filled from the arguments in onViewCreated; if either it or assets is missing, the dialog is
     * dismissed.
     */
    private var message: Message? = null
    private var assets: Asset? = null
    lateinit var binding: PlayAudioDialogBinding
    /**
     * A null value means no player exists, and togglePlayback then builds and prepares a new one.
     */
    private var player: MediaPlayer? = null
    /**
     * At most one timer runs, because every start cancels the previous timer first.
     */
    private var progressTimer: CountDownTimer? = null

    private val TAG = "PlayAudioDialogFragment"

    /**
     * Returns the dialog to its idle look. The player is released, so the next click starts a new
     * player from the beginning, and the label goes back to the total length.
     */
    private fun onPlaybackCompleted(mp: MediaPlayer) {
        Log.d(TAG, "completed: ")
        releasePlayer()
        binding.seekBar.progress = 0
        binding.durationText.text = formatDuration(
            getMediaDuration(
                (requireActivity() as AppCompatActivity),
                assets?.url
            ).toInt()
        ).toString()
        binding.playButton.setImageResource(R_drawable.ic_n_play_big)
    }

    private fun startProgressTimer() {
        // Stopping first matters when playback resumes after a pause; otherwise a second timer
        // would update the seek bar and label alongside the first one.
        stopProgressTimer()

        Log.d(TAG, "Countdown timer started: ")
        // Needs a non-null player: it is only called from the prepared listener and the resume
        // branch. The timer runs for the full track length in ms and ticks every 1000 ms, so a
        // 95,000 ms track gives about 95 ticks, even when playback resumes mid-track.
        progressTimer = (object : CountDownTimer(player!!.duration.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Completion, an error or onDestroy can clear the player while the timer is still
                // running, so the timer stops itself here.
                if (player == null) {
                    stopProgressTimer()
                    return
                }
                player?.currentPosition?.let {
                    // currentPosition is in ms. The label receives whole seconds (61,500 ms gives
                    // 61), while the seek bar takes the raw ms, which matches its max.
                    binding.durationText.text = formatDuration(it / 1000).toString()
                    binding.seekBar.progress = it
                }
            }

            // onFinish only clears the field, so nothing on screen changes when the timer runs
            // out.
            override fun onFinish() {
                stopProgressTimer()
            }

        }).start()
    }

    /**
     * Calling this with no timer only clears an already-null field.
     */
    private fun stopProgressTimer() {
        Log.d(TAG, "Countdown timer stopped: ")
        progressTimer?.cancel()
        progressTimer = null
    }

    private fun onPlayButtonClick(view: View) {
        togglePlayback()
    }

    /**
     * Handles three states: a playing player is paused, a missing player is created and prepared,
     * and an existing paused player is resumed together with a new timer.
     */
    fun togglePlayback() {
        try {
            if (player?.isPlaying == true) {
                binding.playButton.setImageResource(R_drawable.ic_n_play_big)
                player?.pause()
            } else {
                if (player == null) {
                    // At this point the player is null, so this call does nothing.
                    releasePlayer()
                    player = MediaPlayer()
                    // setDataSource can throw; the catch below then clears the player and shows
                    // the play icon again.
                    player?.setDataSource(assets?.url)
                    // The pause icon appears before preparation finishes, so it shows during
                    // buffering as well.
                    binding.playButton.setImageResource(R_drawable.ic_n_pause_big)
                    // prepareAsync() returns at once, and duration is only valid once prepared. The
                    // seek bar max is in ms, so progress, currentPosition and seekTo all share one unit.
                    player?.isLooping = false
                    player?.setOnPreparedListener {
                        binding.seekBar.max = it.duration
                        it.start()
                        startProgressTimer()
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    player?.setOnErrorListener { mp, _, _ ->
                        stopProgressTimer()
                        mp.release()
                        player = null
                        binding.playButton.setImageResource(R_drawable.ic_n_play_big)
                        true
                    }
                    player?.setOnCompletionListener { onPlaybackCompleted(it) }
                    // Returns at once. The prepared listener set above later sets the seek bar
                    // max, starts playback and starts the timer.
                    player?.prepareAsync()
                } else {
                    binding.playButton.setImageResource(R_drawable.ic_n_pause_big)
                    player?.start()
                    startProgressTimer()
                }
            }
        } catch (e: Exception) {
            // Any failure in the steps above leaves no player and shows the play icon, so the next
            // click starts over from a new player.
            e.printStackTrace()
            player?.release()
            player = null
            binding.playButton.setImageResource(R_drawable.ic_n_play_big)
        }
    }

    /**
     * Builds a dialog with no title, full width, wrap-content height, a transparent background and
     * centred placement, which closes on a back press or a touch outside.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to be called before any content is added to the window, which is why
        // it runs here rather than once the view exists.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)

        dialog.window?.attributes?.gravity = Gravity.CENTER

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding =
            DataBindingUtil.inflate(inflater, LayoutIds.dialog_play_audio, container, false)
        return binding.root
    }

    /**
     * Releasing here stops the audio whenever the dialog is destroyed, and the "audio" analytics
     * event is logged each time that happens.
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
        CommunityAnalytics.logEvent("audio")
    }

    /**
     * Stops, then releases; setting the field to null tells togglePlayback and the timer that no
     * player is left.
     */
    private fun releasePlayer() {
        player?.stop()
        player?.release()
        player = null
    }

    /**
     * Applies the full width and the transparent background again each time the dialog starts,
     * with the same values that onCreateDialog uses.
     */
    override fun onStart() {
        super.onStart()

        dialog?.apply {
            dialog!!.window!!
                .setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            dialog!!.window!!.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These keys must match the ones written in newInstance.
        message = arguments?.getParcelable("MESSAGE")
        assets = arguments?.getParcelable("ASSETS")

        if (assets == null || message == null) {
            dismiss()
        }

        // The total length is shown before playback begins, and the timer later overwrites it with
        // the elapsed time.
        binding.durationText.text = formatDuration(
            getMediaDuration(
                (requireActivity() as AppCompatActivity),
                assets!!.url
            ).toInt()
        )
        binding.playButton.setOnClickListener { onPlayButtonClick(it) }

        // A simulated tap runs togglePlayback while the player is still null, so playback starts
        // as soon as the dialog opens.
        binding.playButton.performClick()

        binding.seekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser is true only for user drags. The timer's own progress updates therefore never
                // seek the player.
                if (fromUser) {
                    // When no player exists, a drag only moves the bar.
                    player?.seekTo(binding.seekBar.progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }

    companion object {
        /**
         * The asset must be non-null while the message may be null; a null message still makes
         * onViewCreated dismiss the dialog.
         */
        fun newInstance(
            message: Message?,
            assets: Asset
        ): PlayAudioDialogFragment {
            val fragment =
                PlayAudioDialogFragment()
            val args = Bundle()
            args.putParcelable("MESSAGE", message)
            args.putParcelable("ASSETS", assets)
            fragment.arguments = args
            return fragment
        }
    }
}
