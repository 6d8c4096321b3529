/*
 * Lists pad sounds under section headers and lets the user preview one or pick it for a pad.
 * Entries with isSection become header rows, and the others become item rows with a play button
 * and a select button. All item rows share one MediaPlayer slot and the preparingRow marker, so
 * starting a preview first stops the previous player and restores the row that was still loading.
 * Selecting a sound stops playback and returns the sound's content and the pad name to the
 * PadSoundSelection screen that hosts the list.
 */
package com.belnonia.percussao.adapters

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnonia.percussao.R
import com.belnonia.percussao.activities.EditKitActivity
import com.belnonia.percussao.activities.PadSoundSelection

import java.io.IOException
import java.util.Locale

/**
 * padName is passed back unchanged with every selection, so the caller knows which pad the chosen
 * sound belongs to.
 */
class PadSoundAdapter(private val list: List<PadSound>, private val padName: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_ITEM = 1
    }

    /**
     * The one player shared by every row; release() nulls it and each preview creates a fresh one,
     * so it stays null between a release and the next play.
     */
    private var mp: MediaPlayer? = null
    private var isPlaying: Boolean = false
    // The row whose sound is still preparing; it gets its play button back if its player is released first
    private var preparingRow: SessionItemViewHolder? = null

    init {
        // Created up front so mp is non-null before any preview; the first play releases it right
        // away.
        mp = MediaPlayer()
    }

    /** Releases the preview player, which stops a sound playing; the screen calls it when it is destroyed. */
    fun release() {
        mp?.release()
        mp = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.pad_list_header, parent, false)
                SessionHeaderViewHolder(view)
            }
            VIEW_TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.pad_sound_item, parent, false)
                SessionItemViewHolder(view)
            }
            else -> {
                throw IllegalArgumentException("Invalid view type")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Headers and sounds share one list, so a position indexes the same entry that
        // getItemViewType looked at.
        val padSound = list[position]
        when (holder) {
            is SessionHeaderViewHolder -> {
                holder.bind(padSound)
            }
            is SessionItemViewHolder -> {
                holder.bind(padSound)
            }
        }
    }

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int {
        val currentItem = list[position]
        return if (currentItem.isSection) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
    }

    inner class SessionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textSessionHeader: TextView = itemView.findViewById(R.id.textSessionHeader)

        fun bind(session: PadSound) {
            textSessionHeader.text = session.content
        }
    }

    inner class SessionItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set by bind before any click can reach the listeners below, which read it to know which
         * sound the recycled row now shows.
         */
        private lateinit var obj: PadSound

        private val tvPadSound: TextView = itemView.findViewById(R.id.tvPadSound)
        private val ibPlayPadSound: ImageButton = itemView.findViewById(R.id.ibPlayPadSound)
        private val btnSelectPadSound: Button = itemView.findViewById(R.id.btnSelectPadSound)
        private val progressBar: ProgressBar = itemView.findViewById(R.id.progressSelectPadSound)

        init {
            btnSelectPadSound.setOnClickListener {
                val intent = Intent(it.context, EditKitActivity::class.java)
                // The content of a sound entry is the location that is handed both to the player
                // and back to the caller.
                intent.putExtra("padSoundURL", obj.content)
                intent.putExtra("skipDownload", false)
                intent.putExtra("padName", padName)
                // Stops any preview before the screen is left.
                stopPlaying()

                // Requires the row's context to be a PadSoundSelection; any other host would throw
                // ClassCastException here.
                val selection = it.context as PadSoundSelection
                selection.setResult(Activity.RESULT_OK, intent)
                selection.finish()
            }

            ibPlayPadSound.setOnClickListener {
                // show the progress indicator in place of the play button while preparing
                progressBar.visibility = View.VISIBLE
                ibPlayPadSound.visibility = View.GONE
                isPlaying = true

                try {
                    // Releases the previous player and puts back the play button of whatever row
                    // was still preparing, before this row takes the marker.
                    stopPlaying()
                    preparingRow = this
                    mp = MediaPlayer()
                    mp?.setDataSource(obj.content)
                    // Preparation runs in the background; the listener below swaps the spinner
                    // back for the button and starts playback once it completes.
                    mp?.prepareAsync()

                    mp?.setOnPreparedListener {
                        // Clearing the marker keeps a later stopPlaying from touching this row
                        // once it is playing.
                        preparingRow = null
                        progressBar.visibility = View.GONE
                        ibPlayPadSound.visibility = View.VISIBLE
                        it.start()
                    }

                } catch (e: IOException) {
                    // setDataSource reports an unreadable source with IOException, and here it is
                    // only logged.
                    Log.e("belnonia-logs", "prepare() failed")
                }
            }
        }

        private fun stopPlaying() {
            // Reaches into the marked row's private views, which Kotlin allows within the same
            // class.
            preparingRow?.progressBar?.visibility = View.GONE
            preparingRow?.ibPlayPadSound?.visibility = View.VISIBLE
            // Calls the adapter's release, leaving mp null until the next preview creates one.
            release()
        }

        fun bind(padSound: PadSound) {
            obj = padSound

            // file name without extension, underscores as spaces, each word capitalized
            tvPadSound.text = obj.content.split('/').last().substringBeforeLast('.')
                .replace('_', ' ')
                .split(' ')
                .joinToString(" ") { word ->
                    word.takeIf { it.isNotEmpty() }?.let {
                        it.substring(0, 1).uppercase(Locale.ROOT) + it.substring(1) } ?: word
                }
        }
    }
}
