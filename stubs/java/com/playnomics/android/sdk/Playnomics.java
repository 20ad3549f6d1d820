// Stand-in for the Playnomics SDK, an ad service that can't be had here: a preloaded placement
// shows at once with data naming it; any other fails to render.
package com.playnomics.android.sdk;

import android.app.Activity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Playnomics
{
    private static final Set<String> s_Preloaded = Collections.synchronizedSet(new HashSet<String>());

    public static void preloadPlacements(String placementName)
    {
        s_Preloaded.add(placementName);
    }

    public static void showPlacement(String placementName, Activity activity, IPlaynomicsPlacementDelegate delegate)
    {
        if (s_Preloaded.contains(placementName)) {
            delegate.onShow(Collections.singletonMap("placement", placementName));
        } else {
            delegate.onRenderFailed();
        }
    }
}
