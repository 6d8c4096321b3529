/*
 * A Compose test of MusicSelectorContent's document picker and its list of recent music.
 * PickedFiles serves the picked documents from real files in cacheDir. pick writes the file, taps
 * the open button, checks the picker intent that Robolectric recorded, and returns the URI with
 * read and persistable grants. The view model's callback records each played Music.
 * DeviceMusicRepository, read afresh each time, shows what the app keeps: the current music and
 * the recent list, newest first. The test then removes one entry and clears the list.
 */
package com.belnonia.instrument.features.play.music

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.belnonia.instrument.features.play.DeviceMusicRepository
import com.belnonia.instrument.features.play.Music
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicSelectorContentTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Each Music the selector hands to its play callback, in order.
     */
    private val picked = mutableListOf<Music>()

    /** A picker's document provider: it serves each document, a real file named by the URI's last segment, through openFile. */
    class PickedFiles : ContentProvider() {
        // The URI's last segment names a file in cacheDir: songs/baiao.ogg opens
        // cacheDir/baiao.ogg, which pick writes first.
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun onCreate() = true
        // No query results, so callers get no metadata from this provider.
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor? = null
        // Every document is reported as audio/ogg.
        override fun getType(uri: Uri) = "audio/ogg"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** Opens the document picker and hands back [uri] as the system picker would. */
    private fun pick(uri: Uri) {
        // The file must exist before openFile is called for the picked URI.
        File(rule.activity.cacheDir, uri.lastPathSegment!!).writeBytes(ByteArray(16))
        rule.onNodeWithText("Abrir arquivos").performClick()
        // Robolectric records the picker launch instead of starting it.
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        assertEquals("audio/*", request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.single() ?: request.intent.type)
        // The read and persistable grant flags are what let the app take a lasting permission on
        // the URI.
        val result = Intent().setData(uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        // Delivers the result to the launcher that started this request.
        shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        // Lets the result's handling finish before the caller asserts.
        rule.waitForIdle()
    }

    @Test
    fun aPickedFileIsPlayedRememberedAmongTheRecentOnesAndCanBeRemovedOrCleared() {
        // The factory's callback receives each Music the selector plays.
        val vm = ViewModelProvider(rule.activity, MusicSelectorViewModelFactory(rule.activity) { picked += it })[MusicSelectorViewModel::class.java]
        fun repository() = DeviceMusicRepository(rule.activity) // what the app reads back
        rule.setContent { MusicSelectorContent(vm) }
        // Registers the provider under the authority the test URIs use, so the content resolver
        // can open them.
        Robolectric.setupContentProvider(PickedFiles::class.java, "com.example.music")
        val song = Uri.parse("content://com.example.music/songs/baiao.ogg")
        val other = Uri.parse("content://com.example.music/songs/xote.ogg")

        pick(song)
        assertEquals(listOf(song), picked.map { it.uri })
        // The name comes out as the file name, baiao.ogg.
        assertEquals("baiao.ogg", picked.single().name)
        assertEquals(song, repository().getCurrentMusic()?.uri) // kept with a lasting read grant
        pick(other)
        // Recent music is newest first: xote, then baião.
        assertEquals(listOf(other, song), repository().recentMusic.value.map { it.uri })

        // Choosing a recent one again plays it.
        rule.onNodeWithText("baiao.ogg").performClick()
        // Tapping a recent entry plays it again, making a third callback.
        assertEquals(listOf(song, other, song), picked.map { it.uri })

        // The list is newest first: xote's row holds the first remove button.
        rule.onAllNodesWithContentDescription("Remover")[0].performClick()
        // Removing xote, the first row, leaves only baião.
        assertEquals(listOf(song), repository().recentMusic.value.map { it.uri })
        rule.onNodeWithText("Limpar tudo").performClick()
        // Clearing empties the stored list.
        assertEquals(emptyList<Music>(), repository().recentMusic.value)
        rule.waitForIdle()
        // After the UI settles, no row for baião remains on screen.
        assertEquals(0, rule.onAllNodesWithText("baiao.ogg").fetchSemanticsNodes().size)
    }
}
