/*
 * Uploads bytes through CloudflareR2UploadManager to the worker URL from testConfig, after
 * freshBackend resets the backend before each test. An upload needs a signed-in session.
 */
package com.belnonia.instrument.core.storage

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.testConfig
import io.github.jan.supabase.auth.auth
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudflareR2UploadManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val uploads = CloudflareR2UploadManager(context, testConfig())
    /**
     * Byte i is i wrapped to a signed byte, e.g. index 300 gives 44, so a shifted or truncated
     * download compares unequal.
     */
    private val bytes = ByteArray(1000) { it.toByte() }

    @Before
    fun backend() = freshBackend(context)

    @Test
    fun aSignedInUsersUploadIsServedBackAtTheReturnedUrl() = runBlocking {
        val userId = signInAs("ana@example.com")

        val url = uploads.uploadBytes(bytes, "audios/$userId/take.wav")

        assertTrue(url, url.endsWith("/audios/$userId/take.wav"))
        // Reading the returned URL back must give exactly the bytes that were uploaded.
        assertArrayEquals(bytes, URL(url).readBytes())
    }

    @Test
    fun withoutASessionTheUploadFails() = runBlocking {
        SupabaseClientProvider.instance.auth.signOut()

        // runCatching turns the expected IllegalStateException into a value for the check below.
        val failure = runCatching { uploads.uploadBytes(bytes, "audios/nobody/take.wav") }.exceptionOrNull()

        assertTrue(failure is IllegalStateException)
    }
}
