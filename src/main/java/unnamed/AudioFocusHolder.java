/*
 * Bundles the settings for one Android audio focus request and builds the platform
 * AudioFocusRequest from them once, in the constructor. Equality and hashing use the five inputs
 * rather than the built request. Two holders made from the same gain, listener, handler,
 * attributes and duck flag therefore compare equal, even though each owns a separate request
 * object.
 */
package unnamed;

import android.media.AudioFocusRequest;
import android.os.Handler;

import java.util.Objects;

public final class AudioFocusHolder {
    public final int focusGain;
    public final AudioFocusRequest request;
    public final Handler handler;
    public final AudioAttributesHolder attributes;
    public final boolean pauseWhenDucked;
    public final FocusChangeListener listener;

    public AudioFocusHolder(int focusGain, FocusChangeListener listener, Handler handler, AudioAttributesHolder attributes, boolean pauseWhenDucked) {
        this.focusGain = focusGain;
        this.handler = handler;
        this.attributes = attributes;
        this.pauseWhenDucked = pauseWhenDucked;
        this.listener = listener;
        // The listener is registered with the given handler, so focus changes are delivered on
        // that handler's thread. attributes must be non-null, because platformAttributes() is
        // called on it here.
        this.request = new AudioFocusRequest.Builder(focusGain)
                .setAudioAttributes(attributes.platformAttributes())
                .setWillPauseWhenDucked(pauseWhenDucked)
                .setOnAudioFocusChangeListener(listener, handler)
                .build();
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof AudioFocusHolder that) {
                if (this.focusGain != that.focusGain || this.pauseWhenDucked != that.pauseWhenDucked) {
                    return false;
                }
                // The listener is compared by identity, while handler and attributes use equals,
                // with nulls handled by Objects.equals.
                return this.listener == that.listener
                        && Objects.equals(this.handler, that.handler)
                        && Objects.equals(this.attributes, that.attributes);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // These are the same five fields that equals compares; request is left out because equals
        // ignores it.
        Object[] values = new Object[]{focusGain, listener, handler, attributes, pauseWhenDucked};
        return Objects.hash(values);
    }
}
