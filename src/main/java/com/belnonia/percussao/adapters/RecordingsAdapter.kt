/*
 * Lists saved recordings and lets the user open, share or delete each one. Every recording lives
 * in its own folder under filesDir/recordings named by fileName. That folder holds
 * record-mixed.wav when hasBackgroundMix is set and record.wav otherwise, and the tap, share and
 * delete handlers all rebuild that path from the row's obj. Tapping returns the file's URI to the
 * calling activity and finishes it, sharing goes through a FileProvider URI, and deleting removes
 * the folder and the entry from the list passed in.
 */
package com.belnonia.percussao.adapters

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.belnonia.percussao.R
import com.belnonia.percussao.activities.SongsActivityV2
import com.belnonia.percussao.ads.AdmobInterstitial
import com.belnonia.percussao.models.Recording
import com.belnonia.percussao.utils.FileUtils

import java.io.File
import java.text.DateFormat
import java.util.Locale

/**
 * The list is the caller's own ArrayList, so deletions remove entries from it directly.
 */
class RecordingsAdapter(private val recordings: ArrayList<Recording>) : RecyclerView.Adapter<RecordingsAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val cell = inflater.inflate(R.layout.recording_item, parent, false)

        return MyViewHolder(cell)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Both branches set visibility because recycled rows keep the badge state of their last
        // recording.
        if (recordings[position].hasBackgroundMix) {
            holder.badgeRecordingWithMix.visibility = View.VISIBLE
        } else {
            holder.badgeRecordingWithMix.visibility = View.GONE
        }
        holder.ibDeleteRecording
        holder.tvRecordingName.text = formatRecordName(recordings[position].fileName)
        // The click handlers read obj, so it must be set here before any tap on the row.
        holder.obj = recordings[position]
    }

    /**
     * Names are expected as recording- followed by epoch milliseconds, which are shown as a medium
     * date and a short time in the device locale.
     */
    private fun formatRecordName(fileNameDate: String): String {
        val sdf: DateFormat = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM,
            DateFormat.SHORT,
            Locale.getDefault()
        )

        try {
            // A name such as recording-abc fails toLong with NumberFormatException; the catch lets
            // it fall through to the raw name below.
            return sdf.format(fileNameDate.replace("recording-", "").toLong())
        } catch (exception: Exception) {}

        return fileNameDate
    }

    override fun getItemCount(): Int {
        return recordings.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var tvRecordingName = itemView.findViewById<TextView>(R.id.tvRecordingName)
        var ibShareRecording = itemView.findViewById<ImageButton>(R.id.ibShareRecording)
        var ibDeleteRecording = itemView.findViewById<ImageButton>(R.id.ibDeleteRecording)
        var badgeRecordingWithMix = itemView.findViewById<RelativeLayout>(R.id.badgeRecordingWithMix)
        var obj: Recording? = null

        init {
            itemView.setOnClickListener(this)
            ibShareRecording.setOnClickListener { it ->
                val recordingsDir = File(it.context.filesDir.toString() + "/recordings")
                // Same file choice as in onClick: the mixed file for recordings with a background
                // mix.
                val fileName = if (obj!!.hasBackgroundMix) "record-mixed.wav" else "record.wav"
                val recordFile = File(recordingsDir, obj!!.fileName + "/" + fileName)

                // A missing file shows a short error toast, and nothing is shared.
                if (!recordFile.exists()) {
                    Toast.makeText(it.context, "Error!", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // The authority comes from the file_provider string and must match the provider
                // declared for the app.
                val uri = FileProvider.getUriForFile(
                    it.context,
                    it.context.getString(R.string.file_provider),
                    recordFile)

                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, "This is a recording I'm sharing.")
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Lets the receiving app read the content URI without its own storage access.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    type = "audio/*"
                }
                val shareIntent = Intent.createChooser(sendIntent, "Share...")
                it.context.startActivity(shareIntent)
            }
            ibDeleteRecording.setOnClickListener { it ->
                val builder = AlertDialog.Builder(it.context)
                builder
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.deletion_confirmation)
                    .setIcon(R.drawable.ic_baseline_warning_24)
                    .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { _, _ ->
                        // delete recording
                        deleteRecording(it)
                    }).setNegativeButton(R.string.no, DialogInterface.OnClickListener { dialog, _ ->
                        dialog.cancel()
                    }).show()
            }
        }

        private fun deleteRecording(v: View) {
            val recordingsDir = File(v.context.filesDir.toString() + "/recordings")
            val recordDir = File(recordingsDir, obj!!.fileName)
            // Removes the whole recording folder, with the mixed and unmixed files alike.
            FileUtils.deleteRecursive(recordDir)

            recordings.remove(obj)
            // Redraws every row, since only the object and not its position is known here.
            notifyDataSetChanged()
        }

        override fun onClick(v: View) {
            // The interstitial helper gets the hosting activity before the result is set; whether
            // an ad appears is decided there.
            AdmobInterstitial.verifyAndShow((v.context as Activity))

            val intent = Intent(v.context, SongsActivityV2::class.java)
            val fileName = if (obj!!.hasBackgroundMix) "record-mixed.wav" else "record.wav"
            val recordingsDir = File(v.context.filesDir.toString() + "/recordings")
            val recordFile = File(recordingsDir, obj!!.fileName + "/" + fileName)
            // Passed as a file URI string, with songFileType marking it as a recording.
            intent.putExtra("musicURI", recordFile.toURI().toString())
            intent.putExtra("songFileType", "songFileTypeRecording")
            (v.context as Activity).setResult(Activity.RESULT_OK, intent)
            (v.context as Activity).finish()
        }

    }
}
