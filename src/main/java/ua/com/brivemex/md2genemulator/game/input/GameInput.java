package ua.com.brivemex.md2genemulator.game.input;

import android.view.KeyEvent;

/**
 * Receiver of the key events the on-screen pad sends to the running game.
 */
public interface GameInput {
    /**
     * The event's action tells a press from a release.
     */
    void onKeyEvent(KeyEvent event);
}
