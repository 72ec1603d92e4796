/* Stand-in for the channel SDK's pay callback (the SDK is not rebuilt here). */
package com.dj.tools.manager;

public interface DJ_PayCallBack {
    void onPayCallback(int state, String msg);
}
