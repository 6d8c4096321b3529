package androidx.lifecycle

import android.view.View
import com.belnonia.percussao.R
import kotlin.jvm.internal.Lambda

/**
 * Single-argument view lookup selected by [x]: the parent view, or the lifecycle owner or
 * view model store owner tagged on the view.
 */
class e1_2(arity: Int, @JvmField val x: Int) :
    Lambda<Any?>(arity),
    (Any?) -> Any? {
    /**
     * Any non-View argument throws ClassCastException; a parent that is not a View, or a missing
     * or differently typed tag, gives null.
     */
    override fun invoke(view: Any?): Any? =
        when (x) {
            0 -> (view as View).parent as? View
            1 -> (view as View).getTag(R.id.view_tree_lifecycle_owner) as? LifecycleOwner
            2 -> (view as View).parent as? View
            else -> (view as View).getTag(R.id.view_tree_view_model_store_owner) as? ViewModelStoreOwner
        }

    companion object {
        /**
         * Branches 0 and 2 do the same parent lookup, so y and D behave alike; all four are shared
         * single instances.
         */
        @JvmField val y = e1_2(1, 0)

        @JvmField val C = e1_2(1, 1)

        @JvmField val D = e1_2(1, 2)

        @JvmField val E = e1_2(1, 3)
    }
}
