// Stand-in for the native KD engine (the game itself), which is not rebuilt: Robolectric shadows
// answer the Java layer's native calls. Everything the engine receives is recorded here, in order,
// and printed.
package kdengine;

import com.g5e.KDNativeContext;
import com.g5e.KDNativeWindow;
import com.g5e.StoreRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Engine
{
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    public static final List<StoreRequest> requests = Collections.synchronizedList(new ArrayList<StoreRequest>());

    public static KDNativeContext context;
    public static KDNativeWindow window;

    static void receive(String what)
    {
        received.add(what);
        System.out.println("engine <- " + what);
    }

    public static void reset()
    {
        received.clear();
        requests.clear();
        context = null;
        window = null;
    }
}
