package com.torvenix.bamenshenqi.hostandpluginnews;

import android.os.Bundle;

/**
 * Through it the plugin tells the game of the account now signed in after a switch.
 */
public interface BMSwitchAccountCallBackListener {
    /**
     * The plugin calls this through BmNews280Manange.switchAccountListener and passes its own
     * Bundle along.
     */
    void onSwitchAccountSuccess(Bundle bundle);
}
