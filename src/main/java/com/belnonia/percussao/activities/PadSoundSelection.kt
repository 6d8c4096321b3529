/*
 * Lets the user pick a pad sound, either from a remote catalogue or from any audio file on the
 * device, and stores it in the directory given by the "destination" extra. onCreate registers the
 * content picker handler and the upload button, then calls getSounds. getSounds downloads the
 * index JSON with Volley and builds one list of kit title entries, each followed by that kit's
 * sound links. The list is filtered and passed through VolleyCallback to a four-column grid.
 * onDestroy stops the request queue and releases the adapter.
 */
package com.belnonia.percussao.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.belnonia.percussao.R
import com.belnonia.percussao.adapters.PadSound
import com.belnonia.percussao.adapters.PadSoundAdapter
import com.belnonia.percussao.utils.FileUtils
import com.belnonia.percussao.utils.Utils
import java.io.File
import org.json.JSONArray
import org.json.JSONException

class PadSoundSelection : ComponentActivity() {
    /**
     * Set by getSounds when the request is queued and null until then, which the safe call in
     * onDestroy allows for.
     */
    private var requestQueue: RequestQueue? = null

    /**
     * Also releases the adapter; if the index never loaded, the adapter is null, the nullable cast
     * yields null and release is skipped.
     */
    override fun onDestroy() {
        // Stops processing of pending requests before the activity goes away.
        requestQueue?.stop()
        (findViewById<RecyclerView>(R.id.rvPadSoundSelection).adapter as PadSoundAdapter?)?.release()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pad_sound_selection)

        // Displays loading content
        val progressWheel = findViewById<LinearLayout>(R.id.progressPadSoundSelection)
        progressWheel.visibility = View.VISIBLE

        val rvPadSoundSelection = findViewById<RecyclerView>(R.id.rvPadSoundSelection)
        rvPadSoundSelection.setHasFixedSize(true)

        val uploadButton = findViewById<FloatingActionButton>(R.id.fabUploadCustomSound)

        // The caller must pass both "destination" and "padName"; without them the !! throws during
        // onCreate.
        val destinationDirectory = intent.getStringExtra("destination")!!
        val padName = intent.getStringExtra("padName")!!

        // Launch file selection dialog. Accepts only audio file types.
        // Once a file is selected, it is copied as 'sound' and returns to the editing activity
        val getContextResult = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->

            if (uri != null) {
                progressWheel.visibility = View.VISIBLE
                uploadButton.visibility = View.GONE
                rvPadSoundSelection.visibility = View.GONE

                // The !! fails if the content resolver reports no MIME type for the chosen Uri.
                val mimeType = contentResolver.getType(uri)!!
                // Only audio types supply their subtype: "audio/wav" gives "wav" and "audio/mpeg"
                // gives "mpeg", while a file reported as "application/ogg" is named with "mp3".
                val extension =
                    if (mimeType.startsWith("audio/")) mimeType.split("/").last() else "mp3"

                val destinationFile = File(destinationDirectory, "$padName.$extension")
                FileUtils.copyFromURI(uri, destinationFile, contentResolver)

                // Every non-WAV copy is converted, so the pad ends up with a WAV file; a copy
                // named "kick.mpeg" is converted and the original is then deleted.
                if (extension != "wav") FileUtils.soundToWavAndDeleteOriginal(destinationFile)

                // Returns RESULT_OK with "skipDownload" set to true.
                val intent = Intent(this, EditKitActivity::class.java)
                intent.putExtra("skipDownload", true)
                setResult(RESULT_OK, intent)
                finish()

            } else {
                Toast.makeText(this, "No media selected", Toast.LENGTH_LONG).show()
            }
        }

        uploadButton.setOnClickListener { getContextResult.launch("audio/*") }

        // Prepares sound adapter, layout manager and view
        getSounds(object : VolleyCallback {
            override fun onSuccess(result: List<PadSound>) {
                val padSoundAdapter = PadSoundAdapter(result, padName)
                val manager = GridLayoutManager(this@PadSoundSelection, 4)
                manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // View type 0 fills a whole row of four; every other type takes one cell.
                        return if (padSoundAdapter.getItemViewType(position) == 0) 4 else 1
                    }
                }
                rvPadSoundSelection.layoutManager = manager
                rvPadSoundSelection.adapter = padSoundAdapter

                // Hides the loading wheel when finished loading
                progressWheel.visibility = View.GONE
            }
        })
    }

    /**
     * Requests "index.json" and reads each kit's "name", "folder" and "sounds"; errors are only
     * printed, so the loading wheel stays visible and the grid stays empty.
     */
    private fun getSounds(callback: VolleyCallback) {
        // Link para o arquivo json
        val url = getString(R.string.pads_repo_url) + "index.json"

        // Requisição do arquivo json de índice
        val jsonArrayRequest = JsonArrayRequest(Request.Method.GET, url, null,
            { response ->
                // Response é um JSONArray
                val sounds: MutableList<PadSound> = ArrayList()

                // Shuffles json array
                val jsonResponse: JSONArray = Utils.shuffleJsonArray(response)

                try {
                    for (i in 0 until jsonResponse.length()) {
                        val currentKit = response.getJSONObject(i)
                        val kitTitle = currentKit.getString("name")
                        // Adiciona o titulo do kit atual
                        sounds.add(
                            PadSound(
                                kitTitle,
                                true
                            )
                        )
                        // Adiciona as sounds desse kit
                        val kitSounds = currentKit.getJSONArray("sounds")
                        for (j in 0 until kitSounds.length()) {
                            val filename = kitSounds.getString(j)
                            val folder = currentKit.getString("folder")
                            // Each link joins the repository URL, the kit folder, the kit
                            // subfolder name and the file name with slashes.
                            val mediaLink = getString(R.string.pads_repo_url) +
                                    folder + "/" + getString(R.string.kit_subfolder) + "/" + filename
                            sounds.add(
                                    PadSound(
                                    mediaLink
                                )
                            )
                        }
                    }
                } catch (e: JSONException) {
                    // Entries added before a malformed kit remain and are still delivered to the
                    // callback.
                    e.printStackTrace()
                }

                // Removes cover, background and motion images
                val filteredSounds : MutableList<PadSound> = ArrayList()
                // Matching uses contains, so an entry is dropped when any of these words appears
                // anywhere in its content.
                for (img in sounds) {
                    if (
                        !img.content.contains("cover") &&
                        !img.content.contains("background") &&
                        !img.content.contains("fundo") &&
                        !img.content.contains("motion") &&
                        !img.content.contains("reflector")
                    ) filteredSounds.add(img)
                }

                // Once the sound array is populated, this callback is executed
                callback.onSuccess(filteredSounds)
            },
            { error ->
                error.printStackTrace()
            }
        )

        // Adiciona a requisição à fila de requisições
        val queue = Volley.newRequestQueue(this)
        // A fresh queue is created on each call and stored for onDestroy.
        requestQueue = queue
        queue.add<JSONArray>(jsonArrayRequest)
    }


    interface VolleyCallback {
        fun onSuccess(result: List<PadSound>)
    }
}
