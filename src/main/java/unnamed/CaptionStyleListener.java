/*
 * Reapplies subtitle styling to one PlayerView whenever the system captioning settings change: the
 * enabled state, the font scale or the user style. Each callback drops its argument and calls
 * SubtitleStyles.apply with the stored view and context.
 */
package unnamed;

import android.content.Context;
import android.view.accessibility.CaptioningManager;

import androidx.media3.ui.PlayerView;

public final class CaptionStyleListener extends CaptioningManager.CaptioningChangeListener {
    public final Context context;
    public final PlayerView playerView;

    public CaptionStyleListener(PlayerView playerView, Context context) {
        this.playerView = playerView;
        this.context = context;
    }

    @Override
    public final void onEnabledChanged(boolean z) {
        SubtitleStyles.apply(this.playerView, this.context);
    }

    @Override
    public final void onFontScaleChanged(float f) {
        SubtitleStyles.apply(this.playerView, this.context);
    }

    @Override
    public final void onUserStyleChanged(CaptioningManager.CaptionStyle captionStyle) {
        SubtitleStyles.apply(this.playerView, this.context);
    }
}
