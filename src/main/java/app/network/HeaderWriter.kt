/*
 * Two-argument function object whose kind chooses between adding a request property to an
 * HttpURLConnection, storing a number into a Compose float state, handing a header name and value
 * list to the target's H, and, as a fallback, flattening a header entry. The fallback drops some
 * headers, then passes the resulting name and string pairs to another HeaderWriter held as the
 * target.
 */
package app.network

import androidx.compose.runtime.MutableState
import java.net.HttpURLConnection
import k9.d0
import kotlin.jvm.internal.Lambda
import z8.g_2

// Two-argument function object; [kind] selects which captured behaviour runs on [target].
class HeaderWriter(val target: Any?, val kind: Int) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
  override fun invoke(p1: Any?, p2: Any?): Any? {
    when (kind) {
      0 -> {
        (this.target as HttpURLConnection).addRequestProperty(p1 as String, p2 as String)
        return Unit
      }
      1 -> {
        // Casting to Number accepts Int, Long or Double offsets alike.
        val offset = (p1 as Number).toFloat()
        val state = this.target as MutableState<Float>
        state.value = offset
        return Unit
      }
      2 -> {
        val key = p1 as String
        val value = p2 as List<String>
        (this.target as d0).i.H(key, value)
        return Unit
      }
      3 -> {
        val key = p1 as String
        val value = p2 as List<String>
        (this.target as c4.p_2).H(key, value)
        return Unit
      }
      else -> {
        val key = p1 as String
        val value = p2 as List<String>
        val writerForValue = this.target as HeaderWriter

        // These two names are dropped here entirely; nothing is written for them.
        if ("Content-Length" == key || "Content-Type" == key) {
          return Unit
        }

        // Headers in this set are written once per value instead of joined.
        if (g_2.a.contains(key)) {
          for (v in value) {
            writerForValue.invoke(key, v)
          }

          return Unit
        }

        // Example: Cookie ["a=1","b=2"] becomes "a=1; b=2", while Accept ["x","y"] becomes "x,y";
        // an empty list writes one empty string.
        writerForValue.invoke(
          key,
          value.joinToString(if ("Cookie" == key) "; " else ",")
        )
        return Unit
      }
    }
  }
}
