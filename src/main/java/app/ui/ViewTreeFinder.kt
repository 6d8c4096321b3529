package app.ui

import android.view.View
import com.belnonia.percussao.R

// View-tree lookups chosen by kind: the parent view, or the
// back-pressed dispatcher owner stored in the view's tag.
internal class ViewTreeFinder(
    private val kind: Int,
) : (View) -> Any? {
    override fun invoke(view: View): Any? = when (kind) {
        // This returns null at the root, where the parent is absent or is not a View, and that
        // ends an upward walk.
        0 -> view.parent as? View
        else -> view.getTag(R.id.view_tree_on_back_pressed_dispatcher_owner)
            // Null when the tag is unset or holds a different type.
            as? OnBackPressedDispatcherOwner
    }
    companion object {
        val PARENT_FINDER = ViewTreeFinder(0)
        val OWNER_FINDER = ViewTreeFinder(1)
    }
}
