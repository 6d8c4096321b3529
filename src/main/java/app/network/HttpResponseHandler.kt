/*
 * Wraps behaviours over three captured values, selected by kind. Kind 0 turns a connected
 * HttpURLConnection into a response object built from the status, lower-cased headers, a body
 * channel and the captured call context and request time. Kind 1 registers a callback with a
 * dispatcher for a lifecycle owner. Kind 2 configures a request builder with a body and an
 * optional redirect parameter. The fallback appends a dialog entry to a state list before passing
 * both to another function.
 */
package app.network

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.google.android.gms.internal.ads.d71
import com.google.android.gms.internal.measurement.s4_2
import app.ui.v_2
import io.ktor.utils.io.o_2
import java.io.BufferedInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale
import k9.p_2
import k9.x_2
import kotlin.jvm.internal.Lambda
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import ld.d0
import ld.y0

// One-argument function object over three captured values; [kind] selects the behaviour.
class HttpResponseHandler(
  val first: Any?,
  val second: Any?,
  val third: Any?,
  val kind: Int,
) : Lambda<Any?>(1), Function1<Any?, Any?> {
  @OptIn(ExperimentalStdlibApi::class)
  override fun invoke(p1: Any?): Any? {
    return when (kind) {
      0 -> {
        val connection = p1 as HttpURLConnection
        // Reading responseCode connects if needed and throws IOException when no status can be
        // read.
        val statusCode = connection.responseCode
        // The status prefers the server's message, then the M table entry for the code. Example: a
        // 418 with no message and no table entry becomes x_2(418, "Unknown Status Code").
        val status = connection.responseMessage?.let { x_2(statusCode, it) }
          ?: x_2.M[statusCode] as x_2? ?: x_2(statusCode, "Unknown Status Code")

        val callContext = first as ha.g_2
        val requestData = second as g9.e_2
        val requestTime = third as s9.b_2
        // Falls back to the error stream when the connection reports a failure status.
        val inputStream = try {
          connection.inputStream
        } catch (e: IOException) {
          connection.errorStream
        }?.let { if (it is BufferedInputStream) it else BufferedInputStream(it) }

        // When neither stream is available, the body falls back to the shared value held in n_2.b.
        val body = inputStream?.let {
          val source = s4_2.x(y0.x, callContext, true, d71(q9.a_2.a, it, null, 1)).y
          val scope = d0.b(callContext)
          val output = io.ktor.utils.io.l_2(b9.c_2(requestData, 0))
          s4_2.l(scope, ha.h_2.x, output, false, MultiCaseSuspendLambda(source, output, null, 1))
          // Returns the output channel right after MultiCaseSuspendLambda is handed the source and
          // the output.
          output
        } ?: (io.ktor.utils.io.n_2.b.value as o_2)

        // HttpURLConnection reports the status line under a null key; it becomes "" and is removed
        // by the blank filter. Names differing only in case collapse, and the last one wins.
        val headers = connection.headerFields.entries.associate { entry ->
          entry.key?.lowercase(Locale.getDefault()).orEmpty() to entry.value
        }.filterKeys { it.isNotBlank() }

        g9.g_2(
          status,
          requestTime,
          p_2(headers),
          k9.w_2.d,
          body,
          callContext
        )
      }
      1 -> {
        val dispatcher = first as v_2
        val lifecycleOwner = second as androidx.lifecycle.w_2
        val callback = third as e.g_2

        dispatcher.a(lifecycleOwner, callback)
        // The branch's result is whatever e.b_2 returns for the callback.
        e.b_2(callback, 1)
      }
      2 -> {
        val builder = p1 as g9.d_2
        val config = first as k9.f
        val body = second as ce.z_2
        val redirectUrl = third as String?

        builder.b = k9.v_2.c
        // redirect_to is added only when a redirect URL was captured.
        if (redirectUrl != null) {
          builder.a.j.E("redirect_to", redirectUrl)
        }
        l6.b_2.o(builder, config)

        // The body is assigned before the type info of ce.z_2 is set on the builder.
        builder.d = body
        val bodyType = typeOf<ce.z_2>()
        builder.b(u9.a_2(ce.z_2::class, bodyType.javaType, bodyType))
        Unit
      }
      else -> {
        val dialogs = first as SnapshotStateList<s3.j_2>
        val entry = second as s3.j_2

        // The entry is already in the list when t3.j_2 receives both.
        dialogs.add(entry)
        t3.j_2(third as t3.q_2, entry, dialogs)
      }
    }
  }
}
