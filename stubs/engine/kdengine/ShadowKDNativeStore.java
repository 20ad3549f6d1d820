// Stand-in for the native KD engine's store: it has no string table, so a string is its own name,
// and it takes every request state change.
package kdengine;

import com.g5e.KDNativeStore;
import com.g5e.StoreRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KDNativeStore.class)
public class ShadowKDNativeStore
{
    @Implementation
    protected String getString(String name)
    {
        return name;
    }

    @Implementation
    protected void onRequestStateChanged(KDNativeStore.Request request)
    {
        StoreRequest r = (StoreRequest) request;
        Engine.requests.add(r);
        Engine.receive("request " + r.m_ProductId + " state " + r.m_State + " " + r.m_Message);
    }
}
