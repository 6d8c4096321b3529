/*
 * Implements one (Any?, Any?) -> Any? function whose behaviour is fixed by kind at construction.
 * Kinds 0 to 20 render composable content: they cast the arguments to a Composer and an Int and
 * forward them to a singleton. The remaining kinds are small step functions, most shaped for
 * CoroutineContext.fold, with the running accumulator as p1 and the current element as p2. Each
 * branch casts without checking, so a caller must pass the types its kind expects or get a
 * ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belnonia.instrument.features.settings

import androidx.compose.runtime.Composer
import com.belnonia.instrument.shared.`ComposableSingletons$ExpandableSearchBarKt`
import com.belnonia.instrument.shared.`ComposableSingletons$KitComponentsKt`
import com.belnonia.instrument.shared.`ComposableSingletons$KitInfoDialogKt`
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.ThreadContextElement

// Shared two-argument function: composable content bodies and coroutine context folds, selected by kind.
class SettingsComposableDispatcher(
    val kind: Int
) : (Any?, Any?) -> Any? {
    /**
     * kind is matched on every call, and any value outside 0 to 28 falls to the else branch rather
     * than failing.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> `ComposableSingletons$SettingsScreenKt`.InstrumentTopBar(p1 as Composer, p2 as Int)
        1 -> `ComposableSingletons$SettingsScreenKt`.InstrumentFilterBar(p1 as Composer, p2 as Int)
        2 -> `ComposableSingletons$SettingsScreenKt`.SettingsToolsGrid(p1 as Composer, p2 as Int)
        3 -> `ComposableSingletons$ExpandableSearchBarKt`.searchIconAtStart(p1 as Composer, p2 as Int)
        4 -> `ComposableSingletons$ExpandableSearchBarKt`.clearIconContent(p1 as Composer, p2 as Int)
        5 -> `ComposableSingletons$ExpandableSearchBarKt`.searchIconInBar(p1 as Composer, p2 as Int)
        6 -> `ComposableSingletons$ExpandableSearchBarKt`.clearIconWithDescription(p1 as Composer, p2 as Int)
        7 -> `ComposableSingletons$ExpandableSearchBarKt`.filterIconContent(p1 as Composer, p2 as Int)
        8 -> `ComposableSingletons$ExpandableSearchBarKt`.tintedFilterIcon(p1 as Composer, p2 as Int)
        9 -> `ComposableSingletons$ExpandableSearchBarKt`.sortIconContent(p1 as Composer, p2 as Int)
        10 -> `ComposableSingletons$ExpandableSearchBarKt`.tintedSortIcon(p1 as Composer, p2 as Int)
        11 -> `ComposableSingletons$KitComponentsKt`.composeCannotDeleteTitle(p1 as Composer, p2 as Int)
        12 -> `ComposableSingletons$KitComponentsKt`.composeCannotDeleteDialog(p1 as Composer, p2 as Int)
        13 -> `ComposableSingletons$KitComponentsKt`.composeOptionMenuIcon(p1 as Composer, p2 as Int)
        14 -> `ComposableSingletons$KitComponentsKt`.composeDuplicateIcon(p1 as Composer, p2 as Int)
        15 -> `ComposableSingletons$KitComponentsKt`.composeEditIcon(p1 as Composer, p2 as Int)
        16 -> `ComposableSingletons$KitComponentsKt`.composePublishIcon(p1 as Composer, p2 as Int)
        17 -> `ComposableSingletons$KitInfoDialogKt`.composeRestoreIcon(
            p1 as Composer,
            p2 as Int
        )
        18 -> `ComposableSingletons$KitInfoDialogKt`.composeProfitIcon(
            p1 as Composer,
            p2 as Int
        )
        19 -> `ComposableSingletons$KitInfoDialogKt`.composeItemProfitRow(
            p1 as Composer,
            p2 as Int
        )
        20 -> `ComposableSingletons$KitInfoDialogKt`.composeClearGoalsIcon(
            p1 as Composer,
            p2 as Int
        )
        21 -> {
            val acc = p1 as String
            val element = p2 as CoroutineContext.Element
            // Builds a comma-separated listing with no leading separator: with acc "" and elements
            // A then B the accumulator goes "" -> "A" -> "A, B".
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        }
        22 -> {
            val context = p1 as CoroutineContext
            val element = p2 as CoroutineContext.Element
            // Removing the element's key first means an element whose key is already present
            // replaces the old one instead of appearing twice.
            val removed = context.minusKey(element.key)
            if (removed === EmptyCoroutineContext) element else {
                // An existing interceptor is pulled out and re-added last, so it always ends as
                // the outer right-hand node. For example, context [Job, Dispatcher] plus Name
                // gives left = Job and the result CombinedContext(CombinedContext(Job, Name),
                // Dispatcher).
                val interceptor = removed[ContinuationInterceptor]
                if (interceptor == null) CombinedContext(removed, element)
                else {
                    val left = removed.minusKey(ContinuationInterceptor)
                    // If the interceptor was the only remaining element, the new element goes on
                    // its left.
                    if (left === EmptyCoroutineContext) CombinedContext(element, interceptor)
                    else CombinedContext(CombinedContext(left, element), interceptor)
                }
            }
        }
        // Ignores p2 and returns the accumulator unchanged.
        23 -> p1 as Boolean
        // Kinds 24 and 25 both delegate to CoroutineContext.plus.
        24 -> (p1 as CoroutineContext) + (p2 as CoroutineContext.Element)
        25 -> (p1 as CoroutineContext) + (p2 as CoroutineContext.Element)
        26 -> p1 == p2
        // Counts invocations: each call adds one to the Int accumulator and ignores p2.
        27 -> (p1 as Int) + 1
        28 -> {
            var countOrElement = p1
            val element = p2 as CoroutineContext.Element
            if (element is ThreadContextElement<*>) {
                // Elements that are not ThreadContextElement leave the accumulator as it is.
                // Starting from 0, the first ThreadContextElement is stored as the accumulator
                // itself. On the next one p1 is no longer an Int, so count becomes 1 and the
                // result is 2, then 3 after that.
                val count = p1 as? Int ?: 1
                countOrElement = if (count == 0) element else count + 1
            }
            countOrElement
        }
        else -> {
            // Keeps the first ThreadContextElement seen: once found is non-null it is returned for
            // every later element, and until then a non-thread element yields null.
            val found = p1 as ThreadContextElement<*>?
            val element = p2 as CoroutineContext.Element
            found ?: (element as? ThreadContextElement<*>)
        }
    }
}
