/*
 * Hosts the settings screen and routes remote-control keys to the connected computer through a
 * Controller that lives from onCreate to onDestroy. Whenever a computer connects, it is first sent
 * the info message. A short press is sent when the key comes up. A press held long enough is sent
 * once as a long press, and its later up event is not sent.
 */
package org.calbenex.mypc;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import org.calbenex.mypc.controller.Controller;

public class MainActivity extends FragmentActivity {
    private Controller controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, so replacing again would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
        controller = new Controller((MyPC) getApplication());
        controller.setConnectionEvent(new Controller.ConnectionChangeEvent() {
            @Override
            public void onRemoteConnectionChanged() {
                if (controller.isConnected()) {
                    controller.sendInfoMessage();
                }
            }
        });
        controller.enable();
    }

    @Override
    protected void onDestroy() {
        controller.disable();
        super.onDestroy();
    }

    // keys that the views leave unused go to the connected computer
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tracking must start on key down, or the long-press callback is never delivered for this
        // key.
        event.startTracking();
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Sends only the keycode; the computer tells long from short presses by the message kind.
        controller.sendLongKeycode(keyCode);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // after a long press the up event is canceled
        if (!event.isCanceled()) {
            controller.sendShortKeycode(keyCode);
        }
        return super.onKeyUp(keyCode, event);
    }
}
