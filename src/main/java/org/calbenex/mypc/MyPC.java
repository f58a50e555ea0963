/*
 * Application object shared across the app. It holds one Firebase reporter, writes local debug
 * lines under the log tag MyPC, names the preferences file that holds the chosen computer, and
 * lists the ids of the TV's inputs.
 */
package org.calbenex.mypc;

import android.app.Application;
import android.content.Context;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyPC extends Application {
    public Firebase firebase = new Firebase();

    public void debug(String msg) {
        Log.d("MyPC", msg);
    }

    /* name of the SharedPreferences file that holds the chosen computer */
    public String getComputerPreferencesName() {
        return "computer";
    }

    /* ids of the TV's inputs */
    public List<String> getAllInputs() {
        List<String> inputs = new ArrayList<>();
        TvInputManager tvInputManager = (TvInputManager) getSystemService(Context.TV_INPUT_SERVICE);
        // With no inputs the returned list is empty; one id is added per input, in the order the
        // manager gives them.
        for (TvInputInfo input : tvInputManager.getTvInputList()) {
            inputs.add(input.getId());
        }
        return inputs;
    }
}
