/*
 * Checks that one launch leaves AppActivity as its own static instance and the engine's context,
 * with SDK init reported successful.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;

public class AppActivityTest extends Launched {
    @Test
    public void launchesAndInitialisesTheSdk() {
        assertSame(activity, AppActivity.instance);
        assertSame(activity, Cocos2dxActivity.getContext());
        assertTrue(activity.mSdkInitSuccess);
    }
}
