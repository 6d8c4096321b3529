/*
 * Dispatches a one-argument call to one of the behaviours selected by kind (0 through 20, plus a
 * fallback for any other value), casting the captured target and the argument p1 to the types that
 * branch expects. Most branches forward both values to a single function and return its result.
 * The rest store an FCM token in shared preferences, format descriptor elements as "name: type"
 * text, add named fields to a builder, assign a shared reference, or render collection and map
 * elements while replacing self-references. A kind that does not match the runtime types throws
 * ClassCastException.
 */
package app.callbacks

import android.content.Context
import android.util.Log
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import coil.disk.DiskLruCache
import com.google.android.gms.ads.AdView
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.core.ui.banner.adViewFactory
import com.belnonia.instrument.core.ui.theme.ColorTheme
import com.belnonia.instrument.features.community.CreatePostViewModel
import com.belnonia.instrument.features.community.components.onPlayerPositionChange
import com.belnonia.instrument.features.community.onCreatePostTextChange
import com.belnonia.instrument.features.community.playbackEngineDisposableEffect
import com.belnonia.instrument.features.play.loops.LoopsTabViewModel
import com.belnonia.instrument.features.play.loops.onLoopsTabEvent
import com.belnonia.instrument.features.play.recordings.AudioFilePlaybackEngine
import com.belnonia.instrument.features.settings.SettingsViewModel
import com.belnonia.instrument.features.settings.onColorThemeSelected
import com.belnonia.instrument.utils.colorsDebugGrid
import com.belnonia.percussao.PercussaoApp
import java.io.IOException
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

// One-argument function object; [kind] selects which captured behaviour runs on [target].
class MultiCaseLambda(
  val target: Any?,
  val kind: Int,
) : Function1<Any?, Any?> {

  /**
   * Selects kind 15, so invoke ignores its argument and returns whatever the wrapped function
   * returns.
   */
  constructor(function: Function0<*>) : this(function as Lambda<*>, 15)

  /**
   * The handle is not stored; kind 19 ignores the invoke argument and only calls f(null) on the
   * target.
   */
  constructor(target: td.c_2, handle: td.b_2) : this(target, 19)

  /**
   * Each branch yields the call's result; branches with no meaningful value return Unit
   * explicitly.
   */
  override fun invoke(p1: Any?): Any? = when (kind) {
    0 -> {
      val app = target as PercussaoApp
      val token = p1 as String
      Log.d("PercussaoApp", "FCM Token received")
      // apply() commits in memory and writes to disk asynchronously, so the second log line does
      // not mean the write has reached storage.
      val prefs = app.getSharedPreferences("instrument_prefs", Context.MODE_PRIVATE)
      prefs.edit().putString("fcm_token", token).apply()
      Log.d("PercussaoApp", "FCM Token saved to SharedPreferences")
      Unit
    }
    1 -> {
      val descriptor = target as be.e1_2
      // For index 2 this yields e[2], then ": ", then h(2).a().
      val index = p1 as Int
      "${descriptor.e[index]}: ${descriptor.h(index).a()}"
    }
    2 -> {
      val serializer = target as be.r1_2
      val builder = p1 as zd.a_2
      // The three fields are added in a fixed order, first, second, then third.
      builder.a("first", serializer.a.descriptor)
      builder.a("second", serializer.b.descriptor)
      builder.a("third", serializer.c.descriptor)
      Unit
    }
    3 -> DiskLruCache.a(target as DiskLruCache, p1 as IOException)
    4 -> adViewFactory(target as AdView, p1 as Context)
    5 -> onCreatePostTextChange(target as CreatePostViewModel, p1 as String)
    6 -> playbackEngineDisposableEffect(target as AudioFilePlaybackEngine, p1 as DisposableEffectScope)
    7 -> onPlayerPositionChange(target as MutableFloatState, p1 as Float)
    8 -> onLoopsTabEvent(target as LoopsTabViewModel, p1 as String)
    9 -> onColorThemeSelected(target as SettingsViewModel, p1 as ColorTheme)
    10 -> colorsDebugGrid(target as List<*>, p1 as LazyGridScope)
    11 -> {
      val encoder = target as de.w_2
      val element = p1 as ce.n_2
      encoder.M(element, ea.u_2.P0(encoder.a) as String)
      Unit
    }
    12 -> {
      val result = target as Ref.ObjectRef<ce.n_2>
      // Overwrites the shared holder, so the caller that owns the Ref sees the most recent element
      // passed in.
      result.element = p1 as ce.n_2
      Unit
    }
    13 -> {
      // The identity check stops infinite recursion when a collection contains itself; a null
      // element prints as "null".
      if (p1 === target) "(this Collection)" else p1.toString()
    }
    14 -> {
      // For a map holding itself under key "a", this produces "a=(this Map)".
      val e = p1 as Map.Entry<*, *>
      "${if (e.key === target) "(this Map)" else e.key.toString()}=${if (e.value === target) "(this Map)" else e.value.toString()}"
    }
    15 -> {
      val value = target as Function0<*>
      value()
    }
    16 -> {
      val groups = target as hd.i_2
      groups.f(p1 as Int)
    }
    17 -> SupabaseClientProvider.configureClient(target as Context, p1 as i8.c_2)
    18 -> SupabaseClientProvider.applyInstrumentConfig(target as InstrumentConfig, p1 as e8.b_2)
    19 -> {
      val channel = target as td.c_2
      // The invoke argument is ignored here.
      channel.f(null)
      Unit
    }
    20 -> {
      val serializer = target as xd.d_2
      val builder = p1 as zd.a_2
      builder.a("type", be.q1_2.b)
      builder.a("value", ue.b_2.e("kotlinx.serialization.Polymorphic<${serializer.a.d()}>", zd.g_2.d, arrayOf<zd.e_2>()))
      // The builder's b field is set after both fields are added.
      builder.b = ea.b0_2.x
      Unit
    }
    else -> {
      // Reached for any kind outside 0 through 20, including negative values.
      val descriptor = target as zd.f
      val index = p1 as Int
      "${descriptor.f[index]}: ${descriptor.g[index].a()}"
    }
  }
}
