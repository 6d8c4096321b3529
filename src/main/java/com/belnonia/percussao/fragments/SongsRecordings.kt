/*
 * Lists past recordings from the app-private "recordings" folder in a RecyclerView. Each subfolder
 * becomes one Recording, named after the folder and flagged by whether it contains a
 * record-mixed.wav file. Newer folders are listed first. If there are none, an empty-state card is
 * shown and the list is hidden.
 */
package com.belnonia.percussao.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnonia.percussao.R
import com.belnonia.percussao.adapters.RecordingsAdapter
import com.belnonia.percussao.models.Recording
import java.io.File

class SongsRecordings : Fragment() {
    private lateinit var ctx: Context

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so layout params are set manually to fill the container.
        return inflater.inflate(R.layout.songs_recordings, null).also {
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            ctx = it.context
            val llm =
                LinearLayoutManager(it.context)
            val rvRecordings = it.findViewById<RecyclerView>(R.id.rvRecordings)
            rvRecordings.setHasFixedSize(true)
            rvRecordings.layoutManager = llm
            val recordings = getRecordings()
            // The adapter is still attached with the empty list, so only visibility differs in
            // this case.
            if (recordings.isEmpty()) {
                it.findViewById<CardView>(R.id.cvEmptyRecordingsList).visibility = View.VISIBLE
                rvRecordings.visibility = View.GONE
            }
            rvRecordings.adapter = RecordingsAdapter(recordings)
        }
    }

    private fun getRecordings(): ArrayList<Recording> {
        val recordingsPath =
            ctx.filesDir.toString() + "/recordings"

        // listFiles() returns null when the folder is missing or unreadable, which gives an empty
        // list. Sorting happens before filtering, so plain files never reach the Recording
        // mapping, and folders stay ordered newest first by lastModified.
        return File(recordingsPath).listFiles()?.sortedByDescending { it.lastModified() }
            ?.filter { it.isDirectory }
            ?.map {
                Recording(
                    it.name,
                    File(it, "record-mixed.wav").exists()
                )
            }
            ?.toCollection(ArrayList()) ?: ArrayList()
    }

    companion object {
        fun newInstance() = SongsRecordings().apply {
            arguments = Bundle()
        }
    }
}
