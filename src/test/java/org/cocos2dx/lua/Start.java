package org.cocos2dx.lua;

import com.dj.tools.manager.DJ_GameProxy;

import org.junit.Test;

/**
 * The README's start: AppActivity under Robolectric. Registers the Lua listener, then makes the
 * Lua calls given in -Dlua (one JSON object a line), printing what Lua is handed. -Daccount and
 * -Dtoken set the account that the channel SDK stand-in logs in.
 */
public class Start extends Launched {
    @Test
    public void run() throws Exception {
        // Without -Dtoken, the account doubles as the token.
        if (System.getProperty("account") != null) {
            DJ_GameProxy.getInstance().setAccount(System.getProperty("account"),
                    System.getProperty("token", System.getProperty("account")));
        }
        System.out.println("Lua <- " + register(1));
        // Blank lines are skipped. Each call prints the next handed string, or null after two
        // seconds.
        for (String call : System.getProperty("lua", "").split("\n")) {
            if (!call.isEmpty()) {
                System.out.println("Lua -> " + call);
                LuaJavaBridge.callPlatformFunc(call);
                System.out.println("Lua <- " + lua());
            }
        }
    }
}
