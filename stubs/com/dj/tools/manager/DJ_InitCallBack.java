/* Stand-in for the channel SDK's init callback (the SDK is not rebuilt here); state 0 is success. */
package com.dj.tools.manager;

public interface DJ_InitCallBack {
    void onInitCallback(int state, String msg);
}
