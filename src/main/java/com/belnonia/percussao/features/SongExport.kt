/*
 * Mixes a recorded drum song into a WAV with FFmpeg and can then lay it over background music. run
 * builds one FFmpeg command: each required kit sound is an input, and each note in the song JSON
 * becomes a delayed copy of its sound; all of them go through amix into record.wav. The notes and
 * the command are also saved in the recording folder. If background music was chosen, the chain
 * goes on in nested Ffmpeg.run blocks: pad the recording with leading silence, loop the music,
 * then mix both into record-mixed.wav. Each step starts from the block of the step before it, and
 * a blocking progress dialog is dismissed at the end of either branch.
 */
package com.belnonia.percussao.features

import android.app.Activity
import android.app.ProgressDialog
import android.util.Log
import com.belnonia.percussao.R
import com.belnonia.percussao.models.Kit
import com.belnonia.percussao.other.KitType
import com.belnonia.percussao.utils.Ffmpeg
import java.io.File
import org.json.JSONArray

class SongExport {

    fun run(
        act: Activity,
        songStr: String,
        name: String,
        kit: Kit,
        userSelectedBg: Boolean,
        mpTimeRecordStarted: Int,
        mpTimeRecordFirstNote: Int,
        loopCount: Int
    ) {

        // The two times are in milliseconds; runFfmpegMixBackground divides their difference by
        // 1000 to get seconds.
        Log.d("studio-logs", "mpTimeRecordStarted -> ${mpTimeRecordStarted} \n" +
                "mpTimeRecordFirstNote -> ${mpTimeRecordFirstNote} \n" +
                "loopCount -> ${loopCount}")

        val recordingsDir = File(act.filesDir, "recordings")
        val recordDir = File(recordingsDir, name)

        // The name goes inside double-quoted paths in the command, so it may not contain a quote.
        // Its canonical path must also lie under recordings; a name such as "../x" resolves
        // outside and fails with IllegalArgumentException.
        require(
            !name.contains('"') &&
                recordDir.canonicalPath.startsWith(recordingsDir.canonicalPath + File.separator)
        ) { "Invalid recording name: $name" }

        if (!recordDir.exists()) {
            recordDir.mkdirs()
        }

        // Only the .wav entries are kept, and their order fixes the FFmpeg input indexes that
        // getSongFmt refers to.
        val requiredSoundFilesForKit =
            act.resources.getStringArray(R.array.kit_required_sounds).filter { it.endsWith(".wav") }
                .toTypedArray()

        val inputsFmt = getInputsFmt(requiredSoundFilesForKit, kit, act)
        val songJSONArray = JSONArray(songStr)
        val songFmt = getSongFmt(songJSONArray, requiredSoundFilesForKit)
        val totalSounds = songJSONArray.length()
        val notesSequenceFmt = getNotesSequenceFmt(totalSounds)
        val outputRecordPath = "${recordDir}/record.wav"

        // Input [0] goes into amix undelayed next to every labelled note, so amix gets one more
        // input than there are notes.
        val commandStr =
            " -y $inputsFmt " + "-filter_complex  \"$songFmt [0]${notesSequenceFmt}amix=inputs=${totalSounds + 1}:normalize=0\" \"$outputRecordPath\""

        writeToFile("notes.json", recordDir, songStr)
        writeToFile("command.txt", recordDir, commandStr)

        // Not cancelable, so the user stays on this dialog until one of the callbacks below
        // dismisses it.
        val progressDialog = ProgressDialog(act)
        progressDialog.setCancelable(false)
        progressDialog.setTitle(act.getString(R.string.mixing_recording))
        progressDialog.setMessage(act.getString(R.string.please_wait))
        progressDialog.show()

        Ffmpeg.run(commandStr) {



            // Without background music, the dialog closes as soon as the first mix returns.
            if (userSelectedBg) {
                Log.d("studio-logs", "Call -> runFfmpegMixBackground")
                // now run FFMPEG to mix the background music with the recording
                runFfmpegMixBackground(recordDir, act, mpTimeRecordStarted, mpTimeRecordFirstNote, loopCount) {
                    progressDialog.dismiss()
                }
            } else {
                progressDialog.dismiss()
            }

        }
    }

    private fun runFfmpegMixBackground(
        recordDir: File,
        act: Activity,
        mpTimeRecordStarted: Int,
        mpTimeRecordFirstNote: Int,
        loopCount: Int,
        callback: () -> Unit
    ) {

        // Example: recording started at 1200 ms and the first note came at 1710 ms, giving 510,
        // which becomes atrim end=0.51. So 0.51 s of generated stereo silence is concatenated
        // before record.wav.
        val trimLength = mpTimeRecordFirstNote - mpTimeRecordStarted

        // -f lavfi -i anullsrc=channel_layout=stereo:sample_rate=44100 -i /path/to/your/file.wav -filter_complex "[0:a]atrim=start=0:end=0.51[s];[s][1:a]concat=n=2:v=0:a=1" -c:a pcm_s16le /path/to/output/file.wav

        val trimCommand = " -y -f lavfi -i anullsrc=channel_layout=stereo:sample_rate=44100 -i \"${recordDir}/record.wav\" -filter_complex \"[0:a]atrim=start=0:end=${trimLength.toFloat() / 1000}[s];[s][1:a]concat=n=2:v=0:a=1\" -c:a pcm_s16le \"${recordDir}/record-initial-silence.wav\""

        Ffmpeg.run(trimCommand) {

            val recordMixedPath = "${recordDir}/record-mixed.wav"
            var bgMusicFile: File? = null

            // get background music file
            File(act.filesDir.toString() + "/recordings").listFiles()?.let { recordingsFiles ->
                for (i in recordingsFiles.size - 1 downTo 0) {
                    // The loop runs from the end of the array listFiles returned, so the last
                    // matching entry in that order is used.
                    if (recordingsFiles[i].name.contains("bg-music-recording-")) {
                        bgMusicFile = recordingsFiles[i]
                        break
                    }
                }
            }

            // With no background file, the callback still runs so the caller can dismiss its
            // dialog; no mixed file is written.
            if (bgMusicFile == null) {
                callback()
                return@run
            }

            // Loop the background music
            loopBgMusic(bgMusicFile!!, loopCount) { bgMusicFileLooped ->

                // ffmpeg -i X.wav -i 2sec.wav -filter_complex [1]adelay=2000|2000[a];[0][a]amix=inputs=2:duration=longest output.wav
                val command = " -y -i ${bgMusicFileLooped.absolutePath} " +
                        "-i \"${recordDir}/record-initial-silence.wav\" " +
                        " -filter_complex [1]adelay=${mpTimeRecordStarted}|${mpTimeRecordStarted}[a];[0][a]amix=inputs=2:duration=longest \"$recordMixedPath\""

                // The padded recording is delayed by mpTimeRecordStarted ms on both channels.
                // duration=longest keeps the output as long as the longer of the two streams.
                Ffmpeg.run(command) {
                    callback()
                }
            }
        }
    }

    private fun loopBgMusic(bgFile: File, loopCount: Int, callback: (File) -> Unit) {
        // The looped music goes to a new file in the default temporary directory, not in the
        // recording folder.
        val outputFile = File.createTempFile("looped_bg", ".wav")
        val command =
            " -y -lavfi \"amovie=${bgFile.absolutePath}:loop=$loopCount\" ${outputFile.absolutePath}"

        Ffmpeg.run(command) {
            callback(outputFile)
        }
    }

    /**
     * Overwrites any existing file; the text is written as UTF-8 bytes.
     */
    private fun writeToFile(fileName: String, recordDir: File, data: String) {
        val file = File(recordDir, fileName)
        file.outputStream().use {
            it.write(data.toByteArray())
        }
    }

    /**
     * Any kit type other than PRESET or USER maps to kits_online. The trailing slash lets callers
     * add a file name directly.
     */
    private fun getKitPath(kit: Kit, act: Activity): String {
        val kitSubType: String = when (kit.type) {
            KitType.PRESET -> "kits_preset"
            KitType.USER -> "kits_user"
            else -> "kits_online"
        }
        return "${act.filesDir}/${kitSubType}/${kit.path}/${act.getString(R.string.kit_subfolder)}/"
    }

    private fun getInputsFmt(sounds: Array<String>, kit: Kit, act: Activity): String {
        val path = getKitPath(kit, act)
        return sounds.joinToString("") {
            val file = "$path$it"
            " -i $file "
        }
    }

    /**
     * Example: count 3 gives "[note_0][note_1][note_2]", which matches the labels getSongFmt
     * writes for notes 0 to 2.
     */
    private fun getNotesSequenceFmt(count: Int): String {
        var s = ""
        for (i in 0 until count) {
            s += "[note_$i]"
        }
        return s
    }

    /**
     * Intervals add up, so each note's delay is counted from the song start. Example: intervals
     * 100 and 250 give adelay=100|100 and adelay=350|350. The sound name without ".wav" is looked
     * up in sounds to find its input index.
     */
    private fun getSongFmt(song: JSONArray, sounds: Array<String>): String {
        var s = ""
        var elapsedTime = 0
        for (i in 0 until song.length()) {
            val note = song.getJSONObject(i)
            elapsedTime += note.getString("interval").toInt()
            val soundName = note.getString("sound")
            val soundIndex = sounds.map { it.removeSuffix(".wav") }.indexOf(soundName)
            s += " [$soundIndex]adelay=$elapsedTime|$elapsedTime" + "[note_$i]; "
        }
        return s
    }
}
