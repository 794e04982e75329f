/*
 * On each SurfaceTexture frame callback, sets the owning FrameState's frameAvailable flag to true;
 * this class never resets it.
 */
package unnamed;

import android.graphics.SurfaceTexture;

public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
	public final FrameState owner;

	public FrameAvailableListener(FrameState owner) {
		this.owner = owner;
	}

	@Override
	public final void onFrameAvailable(SurfaceTexture it) {
		this.owner.frameAvailable.set(true);
	}
}
