/* Stand-in for the channel SDK's login callback (the SDK is not rebuilt here); state 0 is success. */
package com.dj.tools.manager;

public interface DJ_LoginCallBack {
    void onLoginCallback(int state, String accountId, String token);
}
