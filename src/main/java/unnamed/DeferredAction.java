/*
 * Defers one of eleven boolean-driven actions, chosen by kind, until something runs the Runnable.
 * Each case casts target to the type it expects and applies flag to it. The kind given at
 * construction must therefore match the target's type, or run throws ClassCastException. The two
 * constructors differ only in argument order.
 */
package unnamed;

import android.app.Activity;
import android.widget.EditText;

import com.facebook.react.modules.core.JavaTimerManager;
import com.facebook.react.modules.statusbar.StatusBarModule;
import com.swmansion.reanimated.keyboard.WindowsInsetsManager;
import com.swmansion.rnscreens.ScreenFragment;

public final class DeferredAction implements Runnable {
	public final int kind;
	public final boolean flag;
	public final Object target;

	public DeferredAction(Object obj, boolean z, int i) {
		this.kind = i;
		this.target = obj;
		this.flag = z;
	}

	public DeferredAction(boolean z, Object obj, int i) {
		this.kind = i;
		this.flag = z;
		this.target = obj;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				PlayerHolder playerHolder = (PlayerHolder) ((SessionHolder) this.target).secondary;
				boolean state = this.flag;
				String tag = LibraryInfo.tag;
				PlayerCore playerCore = playerHolder.player;
				// Event 23 is sent only when the flag actually changes, so repeated posts of the
				// same value stay silent.
				if (playerCore.stateFlag != state) {
					playerCore.stateFlag = state;
					playerCore.listeners.sendEvent(23, new FlagEvent(1, state));
				}
				return;
			case 1:
				RecordingController recordingController = (RecordingController) ((Codec2) this.target).payload;
				boolean silenced = this.flag;
				// A repeated value is only logged, and refreshState(true) runs just on a real
				// transition.
				if (recordingController.audioSilenced != silenced) {
					recordingController.audioSilenced = silenced;
					recordingController.refreshState(true);
					return;
				} else {
					Logger2.debug("Recorder", "Audio source silenced transitions to the same state " + silenced);
					return;
				}
			case 2:
				ToggleTarget toggleTarget = (ToggleTarget) ((RecyclableHolder) this.target).value;
				boolean enabled = this.flag;
				toggleTarget.enabled = enabled;
				// enabled is always stored, but refresh runs only while state is 2.
				if (toggleTarget.state == 2) {
					toggleTarget.refresh();
					return;
				}
				return;
			case 3:
				JavaTimerManager javaTimerManager = (JavaTimerManager) this.target;
				boolean sendIdleEvents = this.flag;
				synchronized (javaTimerManager.f) {
					if (sendIdleEvents) {
						// n becomes true only after c.b and false only after c.d. Repeated posts
						// with the same flag therefore call each of them once per transition.
						if (!javaTimerManager.n) {
							javaTimerManager.c.b(FrameCallbackType.IDLE_EVENT, javaTimerManager.k);
							javaTimerManager.n = true;
						}
					}
					if (!sendIdleEvents && javaTimerManager.n) {
						javaTimerManager.c.d(FrameCallbackType.IDLE_EVENT, javaTimerManager.k);
						javaTimerManager.n = false;
					}
				}
				return;
			case 4:
				boolean focused = this.flag;
				EditText editText = (EditText) this.target;
				// A true flag does nothing; only false clears focus.
				if (!focused) {
					editText.clearFocus();
					return;
				}
				return;
			case 5:
				SessionController sessionController = (SessionController) ((ResultHolder) this.target).second;
				boolean active = this.flag;
				SessionCallbacks sessionCallbacks = sessionController.callbacks;
				// Both branches call getClass on the callbacks, which throws when they are null.
				// Only a false flag stops the controller.
				if (active) {
					sessionCallbacks.getClass();
					return;
				}
				sessionCallbacks.getClass();
				sessionController.stop();
				return;
			case 6:
				boolean appeared = this.flag;
				ScreenFragment screenFragment = (ScreenFragment) this.target;
				// A true flag dispatches DID_APPEAR with 1.0f, and a false flag dispatches
				// WILL_APPEAR with 0.0f.
				if (appeared) {
					screenFragment.S(ScreenEventType.DID_APPEAR, screenFragment);
					screenFragment.T(1.0f, false);
					return;
				} else {
					screenFragment.S(ScreenEventType.WILL_APPEAR, screenFragment);
					screenFragment.T(0.0f, false);
					return;
				}
			case 7:
				boolean add = this.flag;
				FlagHolder flagHolder = (FlagHolder) this.target;
				if (add) {
					flagHolder.addFlag(1);
					return;
				} else {
					flagHolder.removeFlag(1);
					return;
				}
			case 8:
				boolean addToProvided = this.flag;
				FlagHolderProvider provider = (FlagHolderProvider) this.target;
				// If the provider returns a null holder, either direction does nothing.
				if (addToProvided) {
					FlagHolder holder = provider.getFlagHolder();
					if (holder != null) {
						holder.addFlag(1);
						return;
					}
					return;
				}
				FlagHolder otherHolder = provider.getFlagHolder();
				if (otherHolder != null) {
					otherHolder.removeFlag(1);
					return;
				}
				return;
			case 9:
				StatusBarModule.b((Activity) this.target, this.flag);
				return;
			// Kind 10 and any unlisted value land here.
			default:
				WindowsInsetsManager.a((WindowsInsetsManager) this.target, this.flag);
				return;
		}
	}
}
