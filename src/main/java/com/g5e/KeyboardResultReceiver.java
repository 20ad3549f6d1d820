/*
 * Results are delivered on the handler given to the constructor and do nothing but set or clear
 * the window's m_IsKeyboardShown flag. Readers such as isKeyboardShown therefore see the new value
 * only after that handler has run.
 */
package com.g5e;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

/**
 * Keeps the window's keyboard state in step with the input method manager's answers.
 */
class KeyboardResultReceiver extends ResultReceiver
{
    final KDNativeWindow window;

    KeyboardResultReceiver(KDNativeWindow window, Handler handler)
    {
        super(handler);
        this.window = window;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        // Shown and unchanged-shown both mean the keyboard is up; any other result code leaves the
        // flag unchanged.
        switch (resultCode) {
        case InputMethodManager.RESULT_SHOWN:
        case InputMethodManager.RESULT_UNCHANGED_SHOWN:
            window.m_IsKeyboardShown = true;
            break;

        case InputMethodManager.RESULT_HIDDEN:
        case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
            window.m_IsKeyboardShown = false;
            break;
        }
    }
}
