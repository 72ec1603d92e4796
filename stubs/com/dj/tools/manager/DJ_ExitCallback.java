/* Stand-in for the channel SDK's exit callback (the SDK is not rebuilt here). */
package com.dj.tools.manager;

public interface DJ_ExitCallback {
    void onGameExit();

    void onChannelExit();
}
