/*
 * Turns pointer, indirect-pointer and key input into click and long-press callbacks on top of
 * ClickableBase. Direct pointer events and indirect events each keep their own press state:
 * pendingTapEvent with the tap flags, and pendingDragPointer with the drag flags. This lets one
 * path be cancelled or finished without touching the other. On the Main pass a down starts a press
 * and, when onLongPress is set, launches a PressTimeoutBlock job. A full release calls finishTap
 * or finishDrag, while consumption by others, leaving bounds or moving past slop cancels. Key
 * presses use per-key-code jobs in keyDownJobs, which stop and detach cancel.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public final class GestureTracker extends ClickableBase {
    public Action onLongPress;
    public boolean longPressEnabled;
    public final LongKeyedMap keyDownJobs;
    public final LongKeyedMap keyUpHandlers;
    /**
     * Uptime of the last finished tap, or -1 after a reset. While pendingTapTimer is active, a new
     * press within 40 ms of this value is swallowed.
     */
    public long lastTapTime;
    public long lastDragTime;
    public LaunchedJob pendingTapTimer;
    public LaunchedJob tapTimer;

    /**
     * Tap-path flags: tapPending and longPressPending each stop finishTap from clicking, while
     * tapCancelled makes finishTap skip both the release and the click.
     */
    public boolean tapPending;
    public boolean longPressPending;
    public boolean tapCancelled;
    public PointerChange pendingTapEvent;
    public DragChange pendingDragPointer;
    public LaunchedJob dragTimer;
    public LaunchedJob pendingDragTimer;
    /**
     * Drag-path counterparts of the tap flags: dragStarted and dragPending block the click in
     * finishDrag, and dragCancelled skips the release and the click.
     */
    public boolean dragStarted;
    public boolean dragPending;
    public boolean dragCancelled;

    public GestureTracker(Action onTap, Action onLongPress, FlowListener flow, boolean initialBounds) {
        super(flow, null, initialBounds, true, null, null, onTap);
        this.onLongPress = onLongPress;
        this.longPressEnabled = true;
        int defaultCapacity = MapDefaults.defaultCapacity;
        this.keyDownJobs = new LongKeyedMap(6);
        this.keyUpHandlers = new LongKeyedMap(6);
        this.lastTapTime = -1L;
        this.lastDragTime = -1L;
    }

    @Override
    public final void onPointerEvent(PointerFrame event, PointerPass pass, long bounds) {
        // The superclass sees the event first; this method then runs the tap state machine on the
        // Main and Final passes only.
        super.onPointerEvent(event, pass, bounds);
        if (pass == PointerPass.Main) {
            if (pendingTapEvent != null) {
                // an event of kind 2 fires the long press at once
                if (event.kind == 2 && !longPressPending && attached && onLongPress != null) {
                    JobHandle timer = tapTimer;
                    if (timer != null) {
                        timer.cancel(null);
                    }
                    tapTimer = null;
                    Action longPressCallback = onLongPress;
                    if (longPressCallback != null) {
                        longPressCallback.invoke();
                    }
                    if (longPressEnabled) {
                        ((PlatformHaptics) LocalLookup.current(this, LocalKeys.haptics)).perform(0);
                    }
                    longPressPending = true;
                }
                int i;
                List<PointerChange> changes = event.changes;
                // Once the long press has fired, events are consumed until every pointer is up,
                // with consumption ignored. finishTap then releases the press without clicking
                // because longPressPending is still set.
                if (longPressPending) {
                    int size = changes.size();
                    for (i = 0; i < size; i++) {
                        if (!PointerChecks.changedToUpIgnoringConsumed(changes.get(i))) {
                            int size1 = changes.size();
                            for (i = 0; i < size1; i++) {
                                changes.get(i).consume();
                            }
                            return;
                        }
                    }
                    PointerChange first2 = changes.get(0);
                    first2.consume();
                    finishTap(first2.uptime, pendingTapEvent);
                    return;
                } else {
                    // Before any long press, while a pointer is still down, the press is cancelled
                    // when a change is consumed or lies outside the bounds widened by
                    // touchPaddingFor; otherwise it keeps waiting. Example: one pointer lifted and
                    // one still held, both unconsumed and in bounds, leave the press pending.
                    int size = changes.size();
                    for (i = 0; i < size; i++) {
                        if (!PointerChecks.changedToUp(changes.get(i))) {
                            long timeIn = touchPaddingFor(bounds);
                            int size1 = changes.size();
                            for (i = 0; i < size1; i++) {
                                PointerChange change = changes.get(i);
                                if (change.isConsumed() || PointerChecks.isOutOfBounds(change, bounds, timeIn)) {
                                    cancelGestures(false);
                                    return;
                                }
                            }
                            return;
                        }
                    }
                    // Every change is up: only the first is consumed, and its uptime becomes
                    // lastTapTime through finishTap, which clicks unless tapPending is set.
                    PointerChange first2 = changes.get(0);
                    first2.consume();
                    finishTap(first2.uptime, pendingTapEvent);
                    return;
                }
            } else {
                // With no press tracked yet, a down starts one with its first change. That change
                // is consumed and kept as pendingTapEvent even when the node is not attached.
                if (DownDetection.isDown(event, true)) {
                    PointerChange first2 = (PointerChange) event.changes.get(0);
                    first2.consume();
                    pendingTapEvent = first2;
                    if (attached) {
                        JobHandle timer = pendingTapTimer;
                        if (timer != null && timer.isActive()) {
                            LocalLookup.current(this, LocalKeys.viewSettings);
                            // a press within 40 ms of the last tap is swallowed
                            if (first2.uptime - lastTapTime < 40L) {
                                tapCancelled = true;
                                return;
                            } else {
                                tapPending = true;
                                JobHandle pending = pendingTapTimer;
                                if (pending != null) {
                                    pending.cancel(null);
                                }
                                pendingTapTimer = null;
                            }
                        }
                        longPressPending = false;
                        startPress(first2);
                        if (onLongPress != null) {
                            // The timeout job is launched only when a long-press callback exists,
                            // and it is held in tapTimer so a release or cancel can stop it.
                            tapTimer = Launcher.launch(getScope(), null, null, new PressTimeoutBlock(this, null, 0), 3);
                        }
                        return;
                    }
                }
                return;
            }
        } else if (pass == PointerPass.Final) {
            // In the Final pass, any change consumed by another handler, other than the tracked
            // down change itself (compared by identity), cancels the tap path. After a long press
            // this check is skipped.
            if (pendingTapEvent != null && !longPressPending) {
                List<PointerChange> changes = event.changes;
                int size = changes.size();
                for (int i = 0; i < size; i++) {
                    PointerChange change = changes.get(i);
                    if (change.isConsumed() && change != pendingTapEvent) {
                        cancelGestures(false);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final void onCancel() {
        // Emits a cancel for any press interaction still open, then clears it and resets only the
        // tap path; drag state is untouched.
        FlowListener listener = this.interactionSource;
        if (listener != null) {
            PressStart finalScope = pressInteraction;
            if (finalScope != null) {
                listener.emit(new PressCancel(finalScope));
            }
        }
        pressInteraction = null;
        cancelGestures(false);
    }

    @Override
    public final void onIndirectEvent(om4 dragEvent, PointerPass pass) {
        int i;
        List<DragChange> changes = (ArrayList) dragEvent.changes;
        // The bridge node is created and delegated once, the first time this runs while attached.
        initInteractions();
        if (attached && bridgeNode == null) {
            PointerBridgeNode mear = new PointerBridgeNode(this);
            delegate(mear);
            bridgeNode = mear;
        }
        if (pass == PointerPass.Main) {
            // Only the change at index 0 is tracked and consumed, even when the press start was
            // found at a later index.
            if (pendingDragPointer == null) {
                int size = changes.size();
                for (i = 0; i < size; i++) {
                    if (DragChecks.isPressStart(changes.get(i))) {
                        DragChange changeX = changes.get(0);
                        changeX.consumed = true;
                        pendingDragPointer = changeX;

                        if (attached) {
                            JobHandle timer = pendingDragTimer;
                            if (timer != null && timer.isActive()) {
                                LocalLookup.current(this, LocalKeys.viewSettings);
                                // a press within 40 ms of the last one is swallowed
                                if (changeX.uptime - lastDragTime < 40L) {
                                    dragCancelled = true;
                                    return;
                                } else {
                                    dragStarted = true;
                                    JobHandle pending = pendingDragTimer;
                                    if (pending != null) {
                                        pending.cancel(null);
                                    }
                                    pendingDragTimer = null;
                                }
                            }
                            dragPending = false;
                            startIndirectPress(changeX);
                            if (onLongPress != null) {
                                dragTimer = Launcher.launch(getScope(), null, null, new PressTimeoutBlock(this, null, 1), 3);
                                return;
                            }
                        }
                        return;
                    }
                }
            } else {
                // After the long press on this path, changes are consumed until every change has
                // pressed clear and previousPressed set. finishDrag then runs without clicking.
                if (dragPending) {
                    int size = changes.size();
                    for (i = 0; i < size; i++) {
                        DragChange change = changes.get(i);
                        if (!change.pressed && change.previousPressed) {
                        } else {
                            int size1 = changes.size();
                            for (i = 0; i < size1; i++) {
                                changes.get(i).consumed = true;
                            }
                            return;
                        }
                    }
                    DragChange first = changes.get(0);
                    first.consumed = true;
                    finishDrag(first.uptime, pendingDragPointer);
                } else {
                    int size = changes.size();
                    for (i = 0; i < size; i++) {
                        DragChange change = changes.get(i);
                        // A change that is an unconsumed release lets the loop go on. Any
                        // other change triggers the movement check below.
                        if (change.consumed || change.pressed || !change.previousPressed) {
                            // Movement is measured from the tracked start position through
                            // OffsetMath.axisValue and compared with the touch slop from view
                            // settings. Example: with a slop of 8, an axis value of 12 cancels the
                            // drag path, while 5 leaves it pending.
                            float touchSlop = ((ViewSettings) LocalLookup.current(this, LocalKeys.viewSettings)).touchSlop();
                            int size1 = changes.size();
                            for (i = 0; i < size1; i++) {
                                DragChange change2 = changes.get(i);
                                boolean checkMag = Math.abs(OffsetMath.axisValue(OffsetMath.subtract(change2.position, pendingDragPointer.position))) > touchSlop;
                                if (change2.consumed || checkMag) {
                                    cancelGestures(true);
                                    return;
                                }
                            }
                            return;
                        }
                    }
                    // When every change is an unconsumed release, the first is consumed and
                    // finishDrag may click.
                    DragChange first = changes.get(0);
                    first.consumed = true;
                    finishDrag(first.uptime, pendingDragPointer);
                }
            }
        } else if (pass == PointerPass.Final) {
            // Drag-path mirror of the tap Final-pass check: a change consumed elsewhere cancels
            // the drag unless the long press already fired.
            if (pendingDragPointer != null && !dragPending) {
                int size = changes.size();
                for (i = 0; i < size; i++) {
                    DragChange change = changes.get(i);
                    if (change.consumed && change != pendingDragPointer) {
                        cancelGestures(true);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final void onStop() {
        // Stopping and detaching both cancel every key-down job and empty both key maps; pointer
        // and drag state are not reset here.
        clearPendingJobs();
    }

    @Override
    public final void onInitialize(SemanticsSink viewConfig) {
        if (onLongPress != null) {
            // The long-click semantics action is registered only when a long-press callback
            // exists.
            IndexedCallback triggerCb = new IndexedCallback(29, this);
            l06[] props = StoreEdits.properties;
            viewConfig.set(PropertyKeys.onLongClick, new LabeledAction(null, triggerCb));
        }
    }

    @Override
    public final void onReset() {
        // Resets only the drag path; tap state is left as is.
        cancelGestures(true);
    }

    @Override
    public final void onDetached() {
        clearPendingJobs();
    }

    @Override
    public final boolean onKeyDownEvent(KeyEvent event) {
        long keyCode = KeyEvents.keyOf(event);
        boolean consumed = false;
        // A job is launched only on the first key-down for a key code, so repeats while the key is
        // held launch nothing. The return value is true only for that first event.
        if (onLongPress != null && keyDownJobs.get(keyCode) == null) {
            keyDownJobs.put(keyCode, Launcher.launch(getScope(), null, null, new PressTimeoutBlock(this, null, 2), 3));
            consumed = true;
        }
        PendingKeyPress keyUpAction = (PendingKeyPress) keyUpHandlers.get(keyCode);
        return consumed;
    }

    @Override
    public final void onKeyUpEvent(KeyEvent event) {
        long keyCode = KeyEvents.keyOf(event);
        // A click happens when no job was recorded for the key, or when the recorded job was still
        // active and got cancelled. Example: with onLongPress null no job is ever recorded, so
        // every key-up clicks. The entry is removed either way.
        boolean isNotJob = true;
        if (keyDownJobs.get(keyCode) != null) {
            CancellableTask job = (CancellableTask) keyDownJobs.get(keyCode);
            if (job != null) {
                if (job.isActive()) {
                    job.cancel(null);
                } else {
                    isNotJob = false; // the long press already fired
                }
            }
            keyDownJobs.remove(keyCode);
        }
        if (isNotJob) {
            performClick();
        }
    }

    /**
     * Resets one path entirely, then resetPress(isDrag) clears the press on that path. The -1
     * written to the last-time field is only compared inside the 40 ms check, which runs only
     * while the matching pending timer is active, and this method nulls that timer.
     */
    public final void cancelGestures(boolean isDrag) {
        if (isDrag) {
            pendingDragPointer = null;
            JobHandle dt = dragTimer;
            if (dt != null) dt.cancel(null);
            dragTimer = null;
            JobHandle pdt = pendingDragTimer;
            if (pdt != null) pdt.cancel(null);
            pendingDragTimer = null;
            dragStarted = false;
            dragPending = false;
            lastDragTime = -1L;
            dragCancelled = false;
        } else {
            pendingTapEvent = null;
            JobHandle tt = tapTimer;
            if (tt != null) tt.cancel(null);
            tapTimer = null;
            JobHandle ptt = pendingTapTimer;
            if (ptt != null) ptt.cancel(null);
            pendingTapTimer = null;
            tapPending = false;
            longPressPending = false;
            lastTapTime = -1L;
            tapCancelled = false;
        }
        resetPress(isDrag);
    }

    public final void finishDrag(long fireTime, DragChange startPoint) {
        // The release and the lastDragTime update happen only when attached and not swallowed, and
        // the click also needs dragPending and dragStarted to be false. The trailing resets run in
        // every case, but lastDragTime is kept so the next press can be compared with it.
        if (attached && !dragCancelled) {
            releasePress(startPoint.position, true);
            lastDragTime = fireTime;
            if (!dragPending && !dragStarted) {
                performClick();
            }
        }
        pendingDragPointer = null;
        dragCancelled = false;
        dragStarted = false;
        JobHandle dt = dragTimer;
        if (dt != null) dt.cancel(null);
        dragTimer = null;
        dragPending = false;
    }

    public final void finishTap(long fireTime, PointerChange changes) {
        // The release and the lastTapTime update happen only when attached and not swallowed, and
        // the click also needs longPressPending and tapPending to be false. The trailing resets
        // always run, and lastTapTime survives for the next 40 ms comparison.
        if (attached && !tapCancelled) {
            releasePress(changes.position, false);
            lastTapTime = fireTime;
            if (!longPressPending && !tapPending) {
                performClick();
            }
        }
        pendingTapEvent = null;
        tapCancelled = false;
        tapPending = false;
        JobHandle tt = tapTimer;
        if (tt != null) tt.cancel(null);
        tapTimer = null;
        longPressPending = false;
    }

    public final void clearPendingJobs() {
        // Cancel every key-down job; the loop walks the occupied slots of the map
        LongKeyedMap keys = keyDownJobs;
        final Object[] values = keys.values;
        final long[] metadata = keys.metadata;
        // Each metadata long covers eight slots, one byte per slot. A byte below 128 marks an
        // occupied slot whose value sits at index group * 8 + slot. Groups before last scan 8
        // slots, and at group == last the count expression gives 7 and the walk stops. Example:
        // metadata of length 3 gives last 1, so group 0 scans 8 slots and group 1 scans 7.
        int last = metadata.length - 2;
        if (last >= 0) {
            int group = 0;
            while (true) {
                long slots = metadata[group];
                if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                    int count = 8 - (~(group - last) >>> 31);
                    for (int slot = 0; slot < count; slot++) {
                        if ((slots & 0xffL) < 128L) {
                            ((CancellableTask) values[(group << 3) + slot]).cancel(null);
                        }
                        slots >>= 8;
                    }
                    if (count != 8) {
                        break;
                    }
                }
                if (group == last) {
                    break;
                }
                group++;
            }
        }
        keys.clear();

        // Clear key up jobs
        LongKeyedMap upHandlers = keyUpHandlers;
        final Object[] upValues = upHandlers.values;
        final long[] upMetadata = upHandlers.metadata;
        int upLast = upMetadata.length - 2;
        if (upLast >= 0) {
            int group = 0;
            while (true) {
                long slots = upMetadata[group];
                if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                    int count = 8 - (~(group - upLast) >>> 31);
                    for (int slot = 0; slot < count; slot++) {
                        if ((slots & 0xffL) < 128L) {
                            ((PendingKeyPress) upValues[(group << 3) + slot]).getClass();
                            throw null;
                        }
                        slots >>= 8;
                    }
                    if (count != 8) {
                        break;
                    }
                }
                if (group == upLast) {
                    break;
                }
                group++;
            }
        }
        upHandlers.clear();
    }
}
