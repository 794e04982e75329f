/*
 * Runs one of two deferred UI steps, chosen by kind, which each constructor sets. Kind 0 hides the
 * soft keyboard for an EditText and may clear its focus. Kind 1 binds a listener to a playback
 * player, optionally prepares or restarts it and starts play, then pushes an updated command flag
 * set to the engine. The shared fields prepare and play steer both branches, but with different
 * effects. Owner, target and context hold objects of different types per kind and are cast back in
 * run.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class DeferredUiAction implements Runnable {
    public final Object context;
    public final int kind;
    public final Object owner;
    public final boolean play;
    public final boolean prepare;
    public final Object target;

    /**
     * Kind 0: owner is the UI controller, target is the edit field, and context is the activity,
     * which may be null.
     */
    public DeferredUiAction(boolean prepare, UiController controller, EditText editText, Activity activity, boolean play) {
        this.kind = 0;
        this.prepare = prepare;
        this.owner = controller;
        this.target = editText;
        this.context = activity;
        this.play = play;
    }

    /**
     * Kind 1: owner holds the player wrapper, target is the listener to bind, and context is the
     * callback passed to updateCommands.
     */
    public DeferredUiAction(PlayerHolder playerHolder, PlaybackListener listener, boolean prepare, boolean play, ViewCallback callback) {
        this.kind = 1;
        this.owner = playerHolder;
        this.target = listener;
        this.prepare = prepare;
        this.play = play;
        this.context = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                InputMethodManager inputMethodManager;
                UiController uiController = (UiController) this.owner;
                EditText editText = (EditText) this.target;
                Activity activity = (Activity) this.context;
                // The keyboard is hidden directly below SDK 30, or on any SDK when prepare is set.
                // Otherwise the work is handed to the controller's dispatcher.
                if (Build.VERSION.SDK_INT < 30 || this.prepare) {
                    Object systemService;
                    // With a null activity, or a service that is not an InputMethodManager, hiding
                    // is skipped, but the focus step below still runs.
                    if (activity != null) {
                        systemService = activity.getSystemService("input_method");
                    } else {
                        systemService = null;
                    }
                    if (systemService instanceof InputMethodManager) {
                        inputMethodManager = (InputMethodManager) systemService;
                    } else {
                        inputMethodManager = null;
                    }
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                    // Focus is cleared only when play is false. Both paths return here, so the
                    // dispatcher branch is never reached.
                    if (!this.play) {
                        editText.clearFocus();
                        return;
                    }
                    return;
                }
                // On SDK 30 and above without prepare, a ViewFocusAction carrying the play flag is
                // posted for the edit field instead of hiding the keyboard here.
                uiController.dispatcher.post(editText, new ViewFocusAction((View) editText, this.play, 1));
                return;
            }
            default: {
                int playbackState;
                PlayerHolder wrapper = (PlayerHolder) this.owner;
                PlaybackListener listener = (PlaybackListener) this.target;
                ViewCallback callback = (ViewCallback) this.context;
                PlayerEngine engine = ((PlayerWrapper) wrapper.wrapper).engine;
                PlaybackPlayer player = engine.player;
                PlayerUtils.bind(player, listener);
                playbackState = player.getPlaybackState();
                // With prepare set, playback state 1 calls prepare() when command 2 is available,
                // and state 4 seeks to the default position when command 4 is available. Other
                // states are left alone.
                if (this.prepare) {
                    if (playbackState != 1) {
                        // Each player call is guarded by its command check, so an unavailable
                        // command is skipped rather than invoked.
                        if (playbackState == 4 && player.isCommandAvailable(4)) {
                            player.seekToDefaultPosition();
                        }
                    } else if (player.isCommandAvailable(2)) {
                        player.prepare();
                    }
                }
                if (this.play && player.isCommandAvailable(1)) {
                    player.play();
                }
                // Flags 31 and 2 are always set. Flag 1 is added only when play is true, so a
                // paused action sends two flags and a playing one sends three.
                SparseBooleanArray flags = new SparseBooleanArray();
                for (int command : new int[]{31, 2}) {
                    Assertions.checkState(true);
                    flags.append(command, true);
                }
                if (this.play) {
                    Assertions.checkState(true);
                    flags.append(1, true);
                }
                Object defaultFlags = EventFlags.DEFAULT;
                Assertions.checkState(true);
                FlagSet flagSet = new FlagSet(flags);
                // The engine receives the callback and the assembled flags after binding,
                // preparing and playing, so it sees the player's updated state.
                engine.updateCommands(callback, new EventFlags(flagSet));
                return;
            }
        }
    }
}
