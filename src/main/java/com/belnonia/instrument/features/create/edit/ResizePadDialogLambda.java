/*
 * Feeds one fixed set of captured dialog values, namely the size, width and height states, the
 * pad, its image painter, the dismiss callback and nested content, into one of two builders that
 * take a Composer. Both branches pass the same seven values in the same order, followed by the
 * composer and the unboxed int received by invoke. The kind alone decides which builder runs.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import coil.compose.AsyncImagePainter;

import com.belnonia.instrument.features.create.EditablePad;

import ra.p_2;

/**
 * Composable lambda shared by the two ResizePadDialog content blocks;
 * [kind] selects which one is rendered with the captured dialog state.
 */
public final class ResizePadDialogLambda implements p_2 {
    public final int kind;
    public final float size;
    public final MutableState widthState;
    public final MutableState heightState;
    public final EditablePad pad;
    public final AsyncImagePainter painter;
    public final ra.a_2 onDismiss;
    public final p_2 content;

    public ResizePadDialogLambda(
            float size,
            MutableState widthState,
            MutableState heightState,
            EditablePad pad,
            AsyncImagePainter painter,
            ra.a_2 onDismiss,
            p_2 content,
            int kind) {
        this.kind = kind;
        this.size = size;
        this.widthState = widthState;
        this.heightState = heightState;
        this.pad = pad;
        this.painter = painter;
        this.onDismiss = onDismiss;
        this.content = content;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // Only kind 0 reaches buildDialogBody; any other value, including negative ones, reaches
        // buildSurface. Adding or reordering a captured value means changing both calls together,
        // since they share one argument list.
        switch (kind) {
            case 0:
                return ResizePadDialogKt.buildDialogBody(
                        size,
                        widthState,
                        heightState,
                        pad,
                        painter,
                        onDismiss,
                        content,
                        (Composer) first,
                        ((Integer) second).intValue());
            default:
                return ResizePadDialogKt.buildSurface(
                        size,
                        widthState,
                        heightState,
                        pad,
                        painter,
                        onDismiss,
                        content,
                        (Composer) first,
                        ((Integer) second).intValue());
        }
    }
}
