/*
 * Writes a payload to the host's primary clipboard, or empties the clipboard when the payload is
 * null.
 */
package unnamed;

import android.content.ClipData;
import android.os.Build;

import kotlin.Unit;

public final class ClipboardWriter implements ClipboardAction
{
	public final ClipboardHost host;

	public ClipboardWriter(final ClipboardHost host) {
        this.host = host;
    }

	public final Unit setClip(final ClipPayload clipPayload) {
		final ClipboardHost host = this.host;
		if (clipPayload == null) {
			// API 28 and later can clear the clip directly; older releases get an empty plain-text
			// clip instead.
			if (Build.VERSION.SDK_INT >= 28) {
				host.clipboardManager().clearPrimaryClip();
			}
			else {
				host.clipboardManager().setPrimaryClip(ClipData.newPlainText("", ""));
			}
		}
		else {
			host.clipboardManager().setPrimaryClip(clipPayload.clip);
		}
		return Unit.INSTANCE;
	}
}
