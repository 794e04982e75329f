/*
 * One pre-draw listener class serves several unrelated targets: kind chooses the handler that
 * onPreDraw runs and the type target is cast to. The handlers call into a CoordinatorLayout,
 * refresh a Refreshable, report an EditText's cursor rectangle when it changes, and detach before
 * running a one-shot action. They also notify the size listeners of a weakly held hub, and detach
 * unless FeatureFlags.enabled is set. Every handler except the detach one always returns true,
 * letting the frame draw.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;

public final class TreeObserverTask implements ViewTreeObserver.OnPreDrawListener {

	private boolean onPreDrawCoordinator() {
		((CoordinatorLayout) target).p(0);
		return true;
	}

	// Detaches itself unless the flag is set; the draw only goes ahead once detached.
	private boolean onPreDrawDetach() {
		boolean drawable;

		// While the flag stays set, the listener remains attached and every frame's draw is
		// cancelled.
		if (!FeatureFlags.enabled) {
			((View) target).getViewTreeObserver().removeOnPreDrawListener(this);
			drawable = true;
		} else {
			drawable = false;
		}
		return drawable;
	}

	private boolean onPreDrawRefresh() {
		Refreshable refreshable = (Refreshable) target;
		refreshable.refresh();
		return true;
	}

	private boolean onPreDrawCursor() {
		CursorState cursorState = (CursorState) target;
		EditText editText = (EditText) cursorState.editText;

		final int selectionStart = editText.getSelectionStart();
		final int selectionEnd = editText.getSelectionEnd();
		final int height = editText.getHeight();
		Layout layout = editText.getLayout();
		// Nothing is reported until the EditText has a layout. After that, the cached start, end
		// and height let frames with no change skip the callback.
		if (layout != null) {
			if (!(cursorState.selectionStart == selectionStart && cursorState.selectionEnd == selectionEnd
					&& cursorState.height == height)) {
				cursorState.selectionStart = selectionStart;
				cursorState.selectionEnd = selectionEnd;
				cursorState.height = height;
				// Ordering the two offsets lets a selection made backwards still run from the
				// earlier offset's line top to the later offset's line bottom.
				int min = Math.min(selectionStart, selectionEnd);
				int max = Math.max(selectionStart, selectionEnd);
				int lineTop = layout.getLineTop(layout.getLineForOffset(min));
				int h = layout.getHeight();
				int w = 0;
				// On API 29 and later the cursor drawable's width widens the right edge; earlier
				// versions add nothing.
				if (Build.VERSION.SDK_INT >= 29 ) {
					Drawable textCursorDrawable = editText.getTextCursorDrawable();
					if (textCursorDrawable != null) {
						w = textCursorDrawable.getIntrinsicWidth();
					}
				}

				// 112 is the vertical gravity mask
				int vg = editText.getGravity() & 112;
				// Despite its name, this holds top plus bottom padding, and lineHeight holds half
				// a line.
				int paddingTop = editText.getPaddingTop() + editText.getPaddingBottom();
				int lineHeight = editText.getLineHeight() / 2;
				int offsetY;
				int n;
				// Places the text block in the free height. Example: height 100, paddings 10 and
				// 10, text height 40: vg 16 gives 10+(80-40)/2=30, vg 80 gives 10+40=50, and any
				// other vg gives 10, each plus lineHeight. Text taller than 80 uses the top
				// padding alone.
				if (h <= height - paddingTop) {
					if (vg == 16) {
						offsetY = editText.getPaddingTop() + ((height - paddingTop) - h) / 2 + lineHeight;
					} else {
						if (vg != 80) {
							n = editText.getPaddingTop();
						} else {
							n = editText.getPaddingTop() + (height - paddingTop - h);
						}
						offsetY =   n + lineHeight;
					}
				} else {
					offsetY = editText.getPaddingTop() + lineHeight;
				}

				float minX = layout.getPrimaryHorizontal(min);
				float minY = lineTop + offsetY - editText.getScrollY();
				int line = layout.getLineForOffset(max);
				float maxX = layout.getPrimaryHorizontal(max);
				float maxY = layout.getLineBottom(line) + offsetY - editText.getScrollY();

				((CursorRectListener) cursorState.listener).onCursorRectChanged(
						selectionStart,
						selectionEnd,
						PixelConverter.convert(minX),
						PixelConverter.convert(minY),
						PixelConverter.convert(maxX + (float)w),
						PixelConverter.convert(maxY)
				);
			}
		}
		return true;
	}

	private boolean onPreDrawRegistration() {
		PreDrawRegistration regState = (PreDrawRegistration) target;
		// Clears the pending draw first, then detaches only from a live observer, since calling
		// remove on a dead ViewTreeObserver throws.
		regState.pendingDraw = null;
		Reference viewRef = regState.viewRef;
		StatefulView view = (StatefulView) viewRef.get();
		if (view != null) {
			ViewTreeObserver observer = view.getViewTreeObserver();
			if (observer != null) {
				ViewTreeObserver o = observer.isAlive() ? observer : null;
				if (o != null) o.removeOnPreDrawListener(this);
			}
		}

		Function1 actionRef = regState.action;
		// The action is set to null before it runs, so it fires at most once. It runs only if the
		// view is still reachable and its state wrapper is non-null.
		if (actionRef != null) {
			regState.action = null;
			StatefulView v = (StatefulView) viewRef.get();
			if (v != null) {
				ViewStateWrapper wrapper = v.getStateWrapper();
				if (wrapper != null) actionRef.invoke(wrapper);
			}
		}
		return true;
	}

	private boolean onPreDrawSizeListeners() {
		DrawCallbackHub draw = ((WeakReference<DrawCallbackHub>) target).get();
		if (draw != null) {
			ArrayList listeners = draw.listeners;
			if (!listeners.isEmpty()) {
				final int w = draw.currentWidth();
				final int h = draw.currentHeight();
				// Skips notifying while either side is zero or negative, but treats
				// Integer.MIN_VALUE as a usable size: a width of 0 skips, while a width of
				// MIN_VALUE with a height of 50 notifies.
				if (!(w <= 0 && w != Integer.MIN_VALUE || h <= 0 && h != Integer.MIN_VALUE)) {
					// Iterating over a copy lets listeners add or remove themselves during the
					// callbacks without a ConcurrentModificationException.
					Iterator<SizeChangeListener> it = new ArrayList<>(listeners).iterator();

					while (it.hasNext()) {
						it.next().onSizeChanged(w, h);
					}
					draw.reset();
				}
			}
		}
		return true;
	}

	// kind selects what the target is and how it is served
	@Override
	public boolean onPreDraw() {
		boolean result;
		// Kinds 0 to 4 each choose a handler; any other kind, negative ones included, detaches.
		switch (kind) {
			case 0:
				result = onPreDrawCoordinator(); break;
			case 1:
				result = onPreDrawCursor(); break;
			case 2:
				result = onPreDrawRefresh(); break;
			case 3:
				result = onPreDrawRegistration(); break;
			case 4:
				result = onPreDrawSizeListeners(); break;
			default:
				result = onPreDrawDetach(); break;
		}
		return result;
	}

	public final int kind;
	/**
	 * Its runtime type must match kind, or the handler's cast throws ClassCastException; kind 4
	 * expects a WeakReference to a DrawCallbackHub.
	 */
	public final Object target;

	public TreeObserverTask(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	public TreeObserverTask(DrawCallbackHub owner) {
		kind = 4;

		// Holding the hub weakly lets it be collected while still registered; after that, the size
		// handler does nothing.
		WeakReference ref = new WeakReference(owner);
		target = ref;
	}
}
