/*
 * Hosts the native engine's drawing surface and passes Android input to native code through the
 * handle given at construction. Key presses go to native code both as key events and as
 * characters. Touch points are rescaled from view pixels to the fixed surface size set by setSize,
 * and the soft keyboard is shown or hidden through the input method service. realize() must run
 * before the view is on screen; destroy() zeroes the handle, so later native calls receive 0.
 */
package com.g5e;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class KDNativeWindow extends SurfaceView
        implements SurfaceHolder.Callback, Displayable
{
    /**
     * Native-side window handle passed to every native call; zero after destroy().
     */
    protected long m_NativeHandle;

    // KD platform size (might not be equal to the window size)
    protected int m_NativeWidth;
    protected int m_NativeHeight;

    /**
     * Set only when window focus is gained on one of the board names listed in
     * onWindowFocusChanged, and never cleared in this class.
     */
    protected boolean m_DoHTCKeyboardWorkaround;
    protected boolean m_IsKeyboardShown;

    /**
     * Passed to every show or hide request so the input method can report the outcome back to this
     * window.
     */
    protected ResultReceiver m_KeyboardResultReceiver;

    static native int kdGetSwapCountNative(long nativeHandle);

    static native boolean kdHandleCharEventNative(long nativeHandle, int character);

    static native boolean kdHandleKeyEventNative(long nativeHandle, int eventType, int keyCode);

    static native boolean kdHandlePointerEventNative(long nativeHandle, int pointerID, int eventType, float x, float y);

    static native void kdHandleSurfaceDestroyedNative(long nativeHandle);

    public void destroy()
    {
        m_NativeHandle = 0;
    }

    public boolean isKeyboardShown()
    {
        return m_IsKeyboardShown;
    }

    @Override
    public boolean isReadyToShow()
    {
        // Both conditions must hold: a surface must exist and native code must have swapped at
        // least once, so a window is not shown before its first frame.
        return getHolder().getSurface() != null && kdGetSwapCountNative(m_NativeHandle) > 0;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        outAttrs.actionId = EditorInfo.IME_ACTION_DONE;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;

        // IME_FLAG_NO_EXTRACT_UI keeps the soft keyboard from opening its full-screen edit box
        // over the game.
        return new KeyboardInputConnection(this, this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The return value comes only from this key event; the character forwarded below never
        // changes it.
        boolean keyEventHandled = kdHandleKeyEventNative(m_NativeHandle, event.getAction(), event.getKeyCode());

        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_ENTER:
            kdHandleCharEventNative(m_NativeHandle, '\n');
            break;

        case KeyEvent.KEYCODE_DEL: // Backspace key
            kdHandleCharEventNative(m_NativeHandle, '\b');
            break;

        default:
            int unicodeChar = event.getUnicodeChar();

            // getUnicodeChar returns 0 for keys with no printable character, such as arrows or
            // volume, so those send only the key event.
            if(unicodeChar != 0)
            {
                kdHandleCharEventNative(m_NativeHandle, unicodeChar);
            }
        }

        return keyEventHandled;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
    {
        // The system delivers a whole string in one event with KEYCODE_UNKNOWN; each char is
        // forwarded in order. Returning false leaves the event unclaimed even after the characters
        // are sent.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            String s = event.getCharacters();

            for (int i = 0; i < s.length(); i++) {
                kdHandleCharEventNative(m_NativeHandle, s.charAt(i));
            }
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key release goes only to native key handling; characters are sent on key down only.
        return kdHandleKeyEventNative(m_NativeHandle, event.getAction(), event.getKeyCode());
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean eventHandled = true;
        // Extracts the index of the pointer that went down or up. For a second finger going down,
        // the index is 1, so only pointer 1 is reported.
        int actionIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int i = actionIndex;
        int pointersEnd = actionIndex + 1;

        // Propagate all pointer states on move action
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // A move event carries no pointer index and may update every finger, so all pointers
            // are reported.
            i = 0;
            pointersEnd = ev.getPointerCount();
        }

        for (; i < pointersEnd; i++) {
            float x = ev.getX(i);
            float y = ev.getY(i);

            // The surface may have a fixed size smaller than the view. With a native width of 640
            // and a view 1280 pixels wide, a touch at x=1000 becomes 500. With no size set,
            // coordinates stay in view pixels.
            if (m_NativeWidth > 0 && m_NativeHeight > 0) {
                x *= (float) m_NativeWidth / (float) getWidth();
                y *= (float) m_NativeHeight / (float) getHeight();
            }

            // The raw action, with its pointer-index bits, is passed for every pointer. The loop
            // stops at the first pointer native code rejects, and the whole event is then reported
            // as unhandled.
            if (!kdHandlePointerEventNative(m_NativeHandle,
                    ev.getPointerId(i),
                    ev.getAction(),
                    x,
                    y)) {
                eventHandled = false;
                break;
            }
        }

        return eventHandled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Enable the keyboard workaround on certain HTC devices
        if (   (Build.BOARD.equals("inc")
                || Build.BOARD.equals("mecha")
                || Build.BOARD.equals("marvel")
                || Build.BOARD.equals("marvelc")
                || Build.BOARD.equals("supersonic"))
                && hasFocus) {
            m_DoHTCKeyboardWorkaround = true;
        }
    }

    private KDNativeWindow(Context context)
    {
        super(context);

        // A view must be focusable in touch mode to keep focus and get key events after the user
        // touches the screen.
        setFocusableInTouchMode(true);

        // The receiver is created once here and reused for every show and hide request.
        m_KeyboardResultReceiver = new KeyboardResultReceiver(this, new Handler());
        getHolder().addCallback(this);
    }

    public KDNativeWindow(Context context, long nativeHandle)
    {
        this(context);
        m_NativeHandle = nativeHandle;
    }

    public SurfaceHolder realize()
    {
        // The context must be a KDNativeActivity, or this cast throws.
        KDNativeActivity activity = (KDNativeActivity) getContext();
        DisplayMetrics metrics = AndroidUtils.getDisplayMetrics(activity);

        // The view fills the full display size reported by AndroidUtils, whatever surface size
        // setSize picks.
        activity.setContentView(this, new FrameLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels));
        requestFocus();

        // For the case the window is created with the focus active
        if (hasWindowFocus()) {
            onWindowFocusChanged(true);
        }

        return getHolder();
    }

    public void setSize(int width, int height)
    {
        m_NativeWidth = width;
        m_NativeHeight = height;
        // setFixedSize makes the surface buffer this size, and the system scales it to the view.
        // This is why onTouchEvent rescales touch coordinates.
        getHolder().setFixedSize(m_NativeWidth, m_NativeHeight);
    }

    public void showKeyboard(boolean enabled)
    {
        InputMethodManager manager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (enabled) {
            manager.showSoftInput(this, 0, m_KeyboardResultReceiver);
        } else {
            // Hiding needs the window token, so it only works while the view is attached to a
            // window.
            manager.hideSoftInputFromWindow(getWindowToken(), 0, m_KeyboardResultReceiver);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Native code is told while the surface still exists; this callback returns before the
        // surface is released.
        kdHandleSurfaceDestroyedNative(m_NativeHandle);
    }
}
