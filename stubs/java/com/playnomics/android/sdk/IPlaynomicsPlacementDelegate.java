// Stand-in for the Playnomics SDK, an ad service that can't be had here.
package com.playnomics.android.sdk;

import java.util.Map;

public interface IPlaynomicsPlacementDelegate
{
    void onShow(Map data);

    void onTouch(Map data);

    void onClose(Map data);

    void onRenderFailed();
}
