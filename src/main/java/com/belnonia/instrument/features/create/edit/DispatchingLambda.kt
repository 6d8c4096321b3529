/*
 * Packs many unrelated one-argument callbacks into a single function class. The integer x is fixed
 * at construction and picks which branch invoke runs on every call. Each branch casts its argument
 * to the type its target expects, forwards it and returns that target's result. The targets
 * include grid span rules, string and music handlers, graphics-layer dimming, JSON configuration,
 * type-projection rendering and navigation transitions.
 */
package com.belnonia.instrument.features.create.edit

import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.ui.graphics.GraphicsLayerScope
import com.belnonia.instrument.core.navigation.applyAnimationSuppressed
import com.belnonia.instrument.core.navigation.applyFadeEnterTransition
import com.belnonia.instrument.core.navigation.applyInstantTransition
import com.belnonia.instrument.core.navigation.applyKitCenterTransition
import com.belnonia.instrument.core.navigation.applyPopEnterTransition
import com.belnonia.instrument.core.navigation.applyPopOutTransition
import com.belnonia.instrument.core.navigation.applyPopTransition
import com.belnonia.instrument.core.navigation.applyPushOutTransition
import com.belnonia.instrument.core.navigation.applyPushTransition
import com.belnonia.instrument.core.navigation.applySettingsTransition
import com.belnonia.instrument.core.navigation.applySlideOutTransition
import com.belnonia.instrument.features.play.DeviceMusicRepository
import com.belnonia.instrument.features.play.Loop
import com.belnonia.instrument.features.play.Music
import com.belnonia.instrument.features.play.acceptLoop
import com.belnonia.instrument.features.play.acceptMusic
import com.belnonia.instrument.features.play.acknowledgeKitId
import com.belnonia.instrument.features.play.loops.AdUnlockedLoopsPreferences
import com.belnonia.instrument.features.play.loops.onLoopItemClick
import com.belnonia.instrument.features.play.tasks.UserTaskPreferences
import com.belnonia.instrument.features.play.tasks.applyDimAlpha
import com.belnonia.instrument.shared.dimCoverLayer
import com.belnonia.instrument.shared.dimCoverLayerAlt
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance

/** Single-argument function whose behaviour is chosen by [x]; any unlisted value falls through to the last case. */
class DispatchingLambda(val x: Int) : (Any?) -> Any? {

    /**
     * This constructor always selects case 17, so instances built this way render KTypeProjection
     * values.
     */
    constructor(typeReference: TypeReference) : this(17)

    /**
     * If the argument's runtime type does not match the chosen branch, that branch's cast throws
     * ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        return when (x) {
            0 -> imagePickerFullRowSpan(p1 as LazyGridItemSpanScope)
            1 -> KitScreenshotCapture.acceptString(p1 as String)
            2 -> consumeString(p1 as String)
            3 -> soundPickerFullRowSpan(p1 as LazyGridItemSpanScope)
            4 -> DeviceMusicRepository.formatRecentMusic(p1 as Music)
            5 -> acceptLoop(p1 as Loop)
            6 -> acceptMusic(p1 as Music)
            7 -> acknowledgeKitId(p1 as String)
            8 -> AdUnlockedLoopsPreferences.configureJson(p1 as ce.i_2)
            9 -> onLoopItemClick(p1 as Loop)
            10 -> applyDimAlpha(p1 as GraphicsLayerScope)
            11 -> UserTaskPreferences.configureJson(p1 as ce.i_2)
            12 -> dimCoverLayerAlt(p1 as GraphicsLayerScope)
            13 -> dimCoverLayer(p1 as GraphicsLayerScope)
            // Cases 14 to 16 do not depend on app types: 14 turns a Sequence into its iterator, 15
            // returns the argument unchanged, and 16 returns true only for null.
            14 -> (p1 as Sequence<*>).iterator()
            15 -> p1
            16 -> p1 == null
            17 -> {
                // Renders a type argument as "*", "T", "in T" or "out T"
                val projection = p1 as KTypeProjection
                val variance = projection.variance
                // A null variance marks a star projection, so the projection's type is never read
                // in that case.
                if (variance == null) {
                    "*"
                } else {
                    val type = projection.type
                    // TypeReference types are rendered with asString(true), and any other type
                    // falls back to toString. For example, OUT variance on a type that renders as
                    // List<Int> yields "out List<Int>".
                    val typeString = (type as? TypeReference)?.asString(true) ?: type.toString()
                    when (variance) {
                        KVariance.INVARIANT -> typeString
                        KVariance.IN -> "in $typeString"
                        KVariance.OUT -> "out $typeString"
                    }
                }
            }
            // The outer safe cast returns null instead of throwing when the value is not that
            // type, but the first cast can still throw.
            18 -> (p1 as ha.e_2) as? ld.x_2
            // Cases 19 onward, including the else branch, each forward the same argument type to a
            // navigation transition helper.
            19 -> applySettingsTransition(p1 as s3.f)
            20 -> applyFadeEnterTransition(p1 as s3.f)
            21 -> applyInstantTransition(p1 as s3.f)
            22 -> applySlideOutTransition(p1 as s3.f)
            23 -> applyPopOutTransition(p1 as s3.f)
            24 -> applyPushOutTransition(p1 as s3.f)
            25 -> applyAnimationSuppressed(p1 as s3.f)
            26 -> applyPopTransition(p1 as s3.f)
            27 -> applyKitCenterTransition(p1 as s3.f)
            28 -> applyPopEnterTransition(p1 as s3.f)
            else -> applyPushTransition(p1 as s3.f)
        }
    }
}
