/*
 * Shows a button that opens the system content picker for audio files, requesting code 200. It
 * first sets the global SKIP_APP_OPEN_AD flag, which other code can read.
 */
package com.belnonia.percussao.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.belnonia.percussao.R

/**
 * Top-level mutable flag shared by the whole app; this file only ever sets it to true.
 */
var SKIP_APP_OPEN_AD = false
class SongsMusicLibrary : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so layout params are assigned manually so the page fills its
        // container.
        return inflater.inflate(R.layout.songs_music_library, null).also {
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            it.findViewById<Button>(R.id.openMusicFromFiles).setOnClickListener {
                SKIP_APP_OPEN_AD = true
                val intent = Intent()
                intent.action = Intent.ACTION_GET_CONTENT
                intent.type = "audio/*"
                // Request code 200 identifies this pick when the result is delivered.
                startActivityForResult(intent, 200)
            }
        }
    }

    companion object {
        fun newInstance() = SongsMusicLibrary().apply {
            arguments = Bundle()
        }
    }
}
