/*
 * Lets the user pick a pad image, either from a remote catalogue or from the device's media
 * picker, and writes it into the directory named by the "destination" extra. onCreate registers
 * the picker result handler and the upload button, then calls getImages. getImages downloads the
 * index JSON with Volley and flattens every kit into one list: a title entry followed by that
 * kit's image links. The list is filtered and handed through VolleyCallback to a four-column grid.
 * The queue kept in requestQueue is stopped when the activity is destroyed.
 */
package com.belnonia.percussao.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.belnonia.percussao.R
import com.belnonia.percussao.adapters.PadImage
import com.belnonia.percussao.adapters.PadImageAdapter
import com.belnonia.percussao.utils.FileUtils
import com.belnonia.percussao.utils.Utils
import java.io.File
import org.json.JSONArray
import org.json.JSONException

class PadImageSelection : ComponentActivity() {
    /**
     * Holds the queue created by getImages so onDestroy can stop it; it stays null until the first
     * request is made.
     */
    private var requestQueue: RequestQueue? = null

    override fun onDestroy() {
        // Stops the queue's dispatchers so no further requests are processed once the activity is
        // gone.
        requestQueue?.stop()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pad_image_selection)

        // Displays loading content
        val progressWheel = findViewById<LinearLayout>(R.id.progressPadImageSelection)
        progressWheel.visibility = View.VISIBLE

        val rvPadImageSelection = findViewById<RecyclerView>(R.id.rvPadImageSelection)
        rvPadImageSelection.setHasFixedSize(true)

        val uploadButton = findViewById<FloatingActionButton>(R.id.fabUploadCustomImage)

        // Both extras are required: if either is missing the !! throws and onCreate fails.
        val destinationDirectory = intent.getStringExtra("destination")!!
        val padName = intent.getStringExtra("padName")!!

        // Receives the picked image, copies it as the pad's image and returns to the editing activity
        val getContextResult = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->

            if (uri != null) {
                // Hides the grid and the upload button while the copy and conversion run, so no
                // second choice can be started.
                progressWheel.visibility = View.VISIBLE
                uploadButton.visibility = View.GONE
                rvPadImageSelection.visibility = View.GONE

                // Takes the extension from the MIME subtype, for example "image/jpeg" gives
                // "jpeg".
                val extension = contentResolver.getType(uri)!!.split("/").last()

                // With padName "kick" and a JPEG, the copy is written as "kick.jpeg" inside the
                // destination directory.
                val destinationFile = File(destinationDirectory, "$padName.$extension")
                FileUtils.copyFromURI(uri, destinationFile, contentResolver)

                // Anything other than PNG is converted, so the pad ends up with a PNG file;
                // "image/png" skips this step.
                if (extension != "png") FileUtils.imageToPngAndDeleteOriginal(destinationFile)

                // The caller receives RESULT_OK with "skipDownload" set to true.
                val intent = Intent(this, EditKitActivity::class.java)
                intent.putExtra("skipDownload", true)
                setResult(RESULT_OK, intent)
                finish()

            } else {
                Toast.makeText(this, "No media selected", Toast.LENGTH_LONG).show()
            }
        }

        // Launch file selection dialog. Accepts only images file types.
        // Once a file is selected, it is copied as 'image' and returns to the editing activity
        uploadButton.setOnClickListener(View.OnClickListener {
            // ImageOnly restricts the system picker to images; the chosen Uri, or null if nothing
            // was picked, comes back to the handler registered above.
            val pickMedia = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            getContextResult.launch(pickMedia)
        })

        // Prepares image adapter, layout manager and view
        getImages(object : VolleyCallback {
            override fun onSuccess(result: List<PadImage>) {
                // Built only after the index has loaded, so until then the grid stays empty and
                // the loading wheel stays visible.
                val padImageAdapter = PadImageAdapter(result, padName)
                val manager = GridLayoutManager(this@PadImageSelection, 4)
                manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // A view type of 0 spans all four columns and any other type takes one
                        // cell, so a kit with six images fills one full row plus two cells of the
                        // next.
                        return if (padImageAdapter.getItemViewType(position) == 0) 4 else 1
                    }
                }
                rvPadImageSelection.layoutManager = manager
                rvPadImageSelection.adapter = padImageAdapter

                // Hides the loading wheel when finished loading
                progressWheel.visibility = View.GONE
            }
        })
    }

    /**
     * Fetches "index.json" from the pads repository and expects an array of kits, each with
     * "name", "folder" and "images"; on a network or HTTP error only the stack trace is printed
     * and callback is never called.
     */
    private fun getImages(callback: VolleyCallback) {
        // Link para o arquivo json
        val url = getString(R.string.pads_repo_url) + "index.json"

        // Requisição do arquivo json de índice
        val jsonArrayRequest = JsonArrayRequest(Request.Method.GET, url, null,
            { response ->
                // Response é um JSONArray
                val images: MutableList<PadImage> = ArrayList()

                // Shuffles json array
                val jsonResponse: JSONArray = Utils.shuffleJsonArray(response)

                try {
                    for (i in 0 until jsonResponse.length()) {
                        val currentKit = response.getJSONObject(i)
                        val kitTitle = currentKit.getString("name")
                        // Adiciona o titulo do kit atual
                        images.add(
                            PadImage(
                                kitTitle,
                                true
                            )
                        )
                        // Adiciona as imagens desse kit
                        val kitImages = currentKit.getJSONArray("images")
                        for (j in 0 until kitImages.length()) {
                            val filename = kitImages.getString(j)
                            val folder = currentKit.getString("folder")
                            // For folder "rock" and file "snare.png" this gives the repository URL
                            // followed by "rock/", the kit subfolder name, "/" and "snare.png".
                            val mediaLink = getString(R.string.pads_repo_url) +
                                    folder + "/" + getString(R.string.kit_subfolder) + "/" + filename
                            images.add(
                                    PadImage(
                                    mediaLink
                                )
                            )
                        }
                    }
                } catch (e: JSONException) {
                    // A malformed kit stops parsing; entries added before it are kept and still
                    // passed to the callback.
                    e.printStackTrace()
                }

                // Removes cover, background and motion images
                val filteredImages : MutableList<PadImage> = ArrayList()
                // The check is a substring match, so an entry is dropped whenever one of these
                // words appears anywhere in its content, not only when a file is named after it.
                for (img in images) {
                    if (
                        !img.content.contains("cover") &&
                        !img.content.contains("background") &&
                        !img.content.contains("fundo") &&
                        !img.content.contains("motion") &&
                        !img.content.contains("reflector")
                    ) filteredImages.add(img)
                }

                // Once the image array is populated, this callback is executed
                callback.onSuccess(filteredImages)

            },
            { error ->
                error.printStackTrace()
            }
        )

        // Adiciona a requisição à fila de requisições
        val queue = Volley.newRequestQueue(this)
        // Each call creates a new queue; the latest one is kept for onDestroy.
        requestQueue = queue
        queue.add<JSONArray>(jsonArrayRequest)
    }


    interface VolleyCallback {
        fun onSuccess(result: List<PadImage>)
    }
}
