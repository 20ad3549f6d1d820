// Stand-in for the native KD engine's window input: a live handle handles every event and has
// swapped once. The window keeps the framework's own surface holder, as on a device.
package kdengine;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.g5e.KDNativeWindow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(KDNativeWindow.class)
public class ShadowKDNativeWindow extends ShadowSurfaceView
{
    @RealObject
    private KDNativeWindow realWindow;

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector
    {
        @Direct
        SurfaceHolder getHolder();
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder()
    {
        // Calls SurfaceView's own getHolder through the @Direct reflector, going past
        // ShadowSurfaceView's, which in Robolectric gives a fake holder.
        return reflector(SurfaceViewReflector.class, realWindow).getHolder();
    }

    @Implementation
    protected static int kdGetSwapCountNative(long nativeHandle)
    {
        return (nativeHandle != 0) ? 1 : 0;
    }

    @Implementation
    protected static boolean kdHandleCharEventNative(long nativeHandle, int character)
    {
        Engine.receive("char " + nativeHandle + " " + character);
        return nativeHandle != 0;
    }

    @Implementation
    protected static boolean kdHandleKeyEventNative(long nativeHandle, int eventType, int keyCode)
    {
        Engine.receive("key " + nativeHandle + " " + eventType + " " + keyCode);
        return nativeHandle != 0;
    }

    @Implementation
    protected static boolean kdHandlePointerEventNative(long nativeHandle, int pointerID, int eventType, float x, float y)
    {
        Engine.receive("pointer " + nativeHandle + " " + pointerID + " " + eventType + " " + x + " " + y);
        return nativeHandle != 0;
    }

    @Implementation
    protected static void kdHandleSurfaceDestroyedNative(long nativeHandle)
    {
        Engine.receive("surfaceDestroyed " + nativeHandle);
    }
}
