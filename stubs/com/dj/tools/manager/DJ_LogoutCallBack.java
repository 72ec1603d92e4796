/* Stand-in for the channel SDK's logout callback (the SDK is not rebuilt here). */
package com.dj.tools.manager;

public interface DJ_LogoutCallBack {
    void onLogoutCallback();
}
