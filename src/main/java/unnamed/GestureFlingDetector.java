/*
 * Detects flings from touch events. While the state is 0, onHandle obtains a VelocityTracker,
 * calls begin and posts longPressRunnable after 800 ms; later events in state 2 go to checkFling.
 * checkFling succeeds when the pointer count matches, the velocity points in an allowed direction
 * and its magnitude exceeds flingVelocityThreshold. On success it cancels the posted task and ends
 * the gesture through activate. A lift without a fling calls fail, and onReset recycles the
 * tracker and clears posted callbacks.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.ArrayList;

public final class GestureFlingDetector extends GestureHandlerBase {
    /**
     * matchesDirection compares a dot product with these values: cos 15° ≈ 0.966 for the four axis
     * directions and cos 30° ≈ 0.866 for the diagonals. The diagonal limit is therefore the lower
     * one.
     */
    public static final double COS_HALF_30_DEG = Math.cos(Math.toRadians(30.0 / 2.0));
    public static final double COS_HALF_60_DEG = Math.cos(Math.toRadians(60.0 / 2.0));
    /**
     * Bit mask using 1 right, 2 left, 4 up and 8 down. The default of 1 lets only rightward flings
     * through.
     */
    public int allowedDirections;
    public final long flingVelocityThreshold;
    public final Handler handler;
    public final long longPressDelay;
    public final DelayedTask longPressRunnable;
    /**
     * Largest pointer count seen since tracking began. A fling counts only when it equals
     * requiredPointerCount.
     */
    public int maxPointerCount;
    public int requiredPointerCount;
    public VelocityTracker velocityTracker;

    public GestureFlingDetector() {
        this.requiredPointerCount = 1;
        this.allowedDirections = 1;
        this.longPressDelay = 800;
        this.flingVelocityThreshold = 2000;
        this.handler = new Handler(Looper.getMainLooper());
        this.longPressRunnable = new DelayedTask(22, this);
    }

    /**
     * Needs velocityTracker, which is set only from onHandle's start step until onReset; outside
     * that span this throws NullPointerException.
     */
    public final boolean checkFling(MotionEvent motionEvent) {
        VelocityTracker velocityTracker = this.velocityTracker;
        float offsetX = motionEvent.getRawX() - motionEvent.getX();
        float offsetY = motionEvent.getRawY() - motionEvent.getY();
        // The tracker works in screen coordinates.
        motionEvent.offsetLocation(offsetX, offsetY);
        velocityTracker.addMovement(motionEvent);
        // Undoing the shift hands the event back to callers as it was.
        motionEvent.offsetLocation(-offsetX, -offsetY);
        VelocityTracker tracker = this.velocityTracker;
        // Units of 1000 give pixels per second, the scale that the 2000 threshold is meant for.
        tracker.computeCurrentVelocity(1000);
        double xVelocity = tracker.getXVelocity();
        double yVelocity = tracker.getYVelocity();
        VelocityVector velocity = new VelocityVector(xVelocity, yVelocity);
        Integer[] axisDirections = {2, 1, 4, 8};
        ArrayList arrayList = new ArrayList(4);
        for (int i = 0; i < 4; i++) {
            arrayList.add(Boolean.valueOf(matchesDirection(this, velocity, axisDirections[i].intValue(), COS_HALF_30_DEG)));
        }
        Integer[] diagonalDirections = {5, 9, 6, 10};
        ArrayList arrayList2 = new ArrayList(4);
        for (int i = 0; i < 4; i++) {
            arrayList2.add(Boolean.valueOf(matchesDirection(this, velocity, diagonalDirections[i].intValue(), COS_HALF_60_DEG)));
        }
        boolean any = !arrayList.isEmpty() && arrayList.contains(Boolean.TRUE);
        boolean any2 = !arrayList2.isEmpty() && arrayList2.contains(Boolean.TRUE);
        if ((this.maxPointerCount == this.requiredPointerCount) && (any || any2) && velocity.magnitude > ((double) this.flingVelocityThreshold)) {
            this.handler.removeCallbacksAndMessages(null);
            activate(false);
            return true;
        }
        return false;
    }

    /**
     * Looks up the VelocityVector constant for a flag; 3, 7 and unknown flags get NONE. A flag
     * passes only if all its bits are in allowedDirections. For example, flag 5 (up-right) with
     * allowedDirections 1 gives 1 & 5 = 1 ≠ 5, so the result is false.
     */
    public static final boolean matchesDirection(GestureFlingDetector detector, VelocityVector velocity, int direction, double threshold) {
        VelocityVector target;
        switch (direction) {
            case 1:
                target = VelocityVector.RIGHT;
                break;
            case 2:
                target = VelocityVector.LEFT;
                break;
            case 3:
            case 7:
            default:
                target = VelocityVector.NONE;
                break;
            case 4:
                target = VelocityVector.UP;
                break;
            case 5:
                target = VelocityVector.UP_RIGHT;
                break;
            case 6:
                target = VelocityVector.UP_LEFT;
                break;
            case 8:
                target = VelocityVector.DOWN;
                break;
            case 9:
                target = VelocityVector.DOWN_RIGHT;
                break;
            case 10:
                target = VelocityVector.DOWN_LEFT;
                break;
        }

        if ((detector.allowedDirections & direction) != direction) {
            return false;
        }
        // Dot product of the velocity with the direction vector.
        return velocity.y * target.y + velocity.x * target.x > threshold;
    }

    @Override // unnamed.GestureHandlerBase
    public final void resetConfig() {
        super.resetConfig();
        this.allowedDirections = 1;
        this.requiredPointerCount = 1;
    }

    @Override // unnamed.GestureHandlerBase
    public final void activate(boolean z) {
        super.activate(z);
        end();
    }

    @Override // unnamed.GestureHandlerBase
    public final void onCancel() {
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override // unnamed.GestureHandlerBase
    public final void onHandle(MotionEvent motionEvent, MotionEvent motionEvent2) {
        if (!shouldIgnore(motionEvent2)) {
            int state = this.state;
            // state was read before begin(), so the event that starts tracking is not also checked
            // for a fling.
            if (state == 0) {
                this.velocityTracker = VelocityTracker.obtain();
                begin();
                this.maxPointerCount = 1;
                this.handler.removeCallbacksAndMessages(null);
                // This handler belongs to this detector, so clearing it removes only this
                // detector's earlier task.
                this.handler.postDelayed(this.longPressRunnable, this.longPressDelay);
            }
            if (state == 2) {
                checkFling(motionEvent2);
                if (motionEvent2.getPointerCount() > this.maxPointerCount) {
                    this.maxPointerCount = motionEvent2.getPointerCount();
                }
                // Action 1 is ACTION_UP: lifting without a fling fails the gesture.
                if (motionEvent2.getActionMasked() == 1 && !checkFling(motionEvent2)) {
                    fail();
                }
            }
        }
    }

    @Override // unnamed.GestureHandlerBase
    public final void onReset() {
        VelocityTracker velocityTracker = this.velocityTracker;
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        // Nulling the field keeps the recycled tracker from being used again.
        this.velocityTracker = null;
        this.handler.removeCallbacksAndMessages(null);
    }
}
