/*
 * The input method hands whole committed strings to commitText. Each char is forwarded in order
 * through the static native handler with the window's handle, and true is always returned.
 */
package com.g5e;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Hands the text the soft keyboard commits to the engine, one char event per character.
 */
class KeyboardInputConnection extends BaseInputConnection
{
    final KDNativeWindow window;

    KeyboardInputConnection(View view, KDNativeWindow window, boolean fullEditor)
    {
        super(view, fullEditor);
        this.window = window;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition)
    {
        // charAt yields UTF-16 units, so a character outside the Basic Multilingual Plane arrives
        // as two surrogate events.
        for (int i = 0; i < text.length(); i++) {
            KDNativeWindow.kdHandleCharEventNative(window.m_NativeHandle, text.charAt(i));
        }

        return true;
    }
}
