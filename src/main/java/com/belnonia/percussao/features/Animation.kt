/*
 * Plays short tap feedback on pad views, plus an endless pulse for buttons. animate picks an
 * effect from the pad name: five names get a spring effect that sets the view to a tilt angle and
 * springs it back to zero, and every other name gets a quick shrink and return.
 * animateShrinkInfinite is public and is called directly for pulses that never stop.
 */
package com.belnonia.percussao.features

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

object Animation {

    /**
     * Matching is exact and case-sensitive, so any unknown or empty name falls through to
     * animateShrink.
     */
    fun animate(view: View, padName: String) {
        when(padName) {
            "splash" -> animateSplash(view)
            "ride" -> animateRide(view)
            "close_hh" -> animateCloseHH(view)
            "crash_l" -> animateCrashL(view)
            "crash_r" -> animateCrashR(view)
            else -> animateShrink(view)
        }
    }

    /**
     * Stiffness 10000 with damping 0.75 brings the tilt back fast with little overshoot. The other
     * spring effects use stiffness 200 or 50 with damping 0.2, so they bounce several times.
     */
    private fun animateCloseHH(view: View) {
        view.apply {
            // Rotation is set directly, so the view jumps to the tilt and the spring then pulls it
            // back to finalPosition 0.
            rotationX = -10f
            rotationY = -10f
        }

        val animationX = SpringAnimation(view, SpringAnimation.ROTATION_X)
        val animationY = SpringAnimation(view, SpringAnimation.ROTATION_Y)
        // One SpringForce is shared by both axes, so X and Y settle with the same motion.
        SpringForce().apply {
            finalPosition = 0f
            stiffness = 10000f
            dampingRatio = 0.75f
            animationX.spring = this
            animationY.spring = this
        }
        animationX.start()
        animationY.start()
    }

    private fun animateCrashL(view: View) {
        view.apply {
            // Opposite signs on X and Y tilt the view along the other diagonal from animateCloseHH
            // and animateRide.
            rotationX = -15f
            rotationY = +15f
        }

        val animationX = SpringAnimation(view, SpringAnimation.ROTATION_X)
        val animationY = SpringAnimation(view, SpringAnimation.ROTATION_Y)
        SpringForce().apply {
            finalPosition = 0f
            stiffness = 200f
            dampingRatio = 0.2f
            animationX.spring = this
            animationY.spring = this
        }
        animationX.start()
        animationY.start()
    }

    /**
     * Tilts only around X and uses the same settings as animateCrashR.
     */
    private fun animateSplash(view: View) {
        view.apply {
            rotationX = -20f
        }

        val animationX = SpringAnimation(view, SpringAnimation.ROTATION_X)
        SpringForce().apply {
            finalPosition = 0f
            stiffness = 200f
            dampingRatio = 0.2f
            animationX.spring = this
        }
        animationX.start()
    }

    private fun animateCrashR(view: View) {
        view.apply {
            rotationX = -20f
        }

        val animation = SpringAnimation(view, SpringAnimation.ROTATION_X)
        SpringForce().apply {
            finalPosition = 0f
            stiffness = 200f
            dampingRatio = 0.2f
            animation.spring = this
        }
        animation.start()
    }

    private fun animateRide(view: View) {
        view.apply {
            rotationX = -7f
            rotationY = -7f
        }

        val animationX = SpringAnimation(view, SpringAnimation.ROTATION_X)
        val animationY = SpringAnimation(view, SpringAnimation.ROTATION_Y)
        SpringForce().apply {
            finalPosition = 0f
            // Stiffness 50 is the softest spring here, so this tilt returns most slowly.
            stiffness = 50f
            dampingRatio = 0.2f
            animationX.spring = this
            animationY.spring = this
        }
        animationX.start()
        animationY.start()
    }

    /**
     * The values 1, 0.92, 1 make one dip and return within the 100 ms duration. With no
     * repeatCount set, the animator plays once.
     */
    private fun animateShrink(view: View) {
        ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 0.92f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0.92f, 1f)
        ).apply {
            duration = 100
            repeatMode = ValueAnimator.REVERSE
        }.start()
    }

    /**
     * Each 1000 ms cycle scales both axes from 1 down to shrink and back, repeating forever. The
     * animator is not returned, so callers get no handle to cancel it.
     */
    fun animateShrinkInfinite(view: View, shrink: Float = 0.92f) {
        ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat("scaleX", 1f, shrink, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, shrink, 1f)
        ).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }.start()
    }
}
