// Stand-in for the native KD engine's cross-promo events.
package kdengine;

import com.g5e.XPFrameDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(XPFrameDelegate.class)
public class ShadowXPFrameDelegate
{
    @Implementation
    protected void onEvent(String offerId, int what, String data)
    {
        Engine.receive("offer " + offerId + " " + what + " " + data);
    }
}
