// Stand-in for the native KD engine's start: it keeps the context and opens the game's window.
package kdengine;

import com.g5e.KDNativeActivity;
import com.g5e.KDNativeContext;
import com.g5e.KDNativeWindow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(KDNativeActivity.class)
public class ShadowKDNativeActivity extends ShadowActivity
{
    static final long WINDOW_HANDLE = 1;

    @Implementation
    protected void kdMainNative(KDNativeContext context)
    {
        Engine.receive("start " + context.getActivity().getClass().getSimpleName());
        Engine.context = context;
        Engine.window = new KDNativeWindow(context.getActivity(), WINDOW_HANDLE);
        Engine.window.realize();
    }
}
