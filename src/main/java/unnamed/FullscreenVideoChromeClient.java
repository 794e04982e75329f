/*
 * Shows web video in fullscreen by moving the page's custom view into the current activity's
 * content container, hiding the web view, and undoing all of it on hide. onShowCustomView and
 * onHideCustomView share the inherited customView and customViewCallback fields. Show declines
 * while a view is present and hide does nothing while none is, so the two must alternate. While a
 * view is shown, this client is registered as a lifecycle listener on the React context.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

public final class FullscreenVideoChromeClient extends BaseChromeClient {
    public final Activity activity;
    public final int requestedOrientation;

    public FullscreenVideoChromeClient(HostWebView hostWebView, Activity activity, int orientation) {
        super(hostWebView);
        this.activity = activity;
        this.requestedOrientation = orientation;
    }

    @Override // android.webkit.WebChromeClient
    public final Bitmap getDefaultVideoPoster() {
        // A new 50×50 bitmap is returned on each call instead of the platform's poster.
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    }

    @Override // android.webkit.WebChromeClient
    public final void onHideCustomView() {
        if (this.customView == null) {
            return;
        }
        HostWebView hostWebView = this.host;
        ViewGroup viewGroup = (ViewGroup) hostWebView.getThemedReactContext().reactContext.getCurrentActivity().findViewById(android.R.id.content);
        // When the web view sits under a different root than the activity's content, its whole
        // root is made visible again, matching what onShowCustomView hid.
        if (viewGroup.getRootView() != hostWebView.getRootView()) {
            hostWebView.getRootView().setVisibility(0);
        } else {
            hostWebView.setVisibility(0);
        }
        Activity activity = this.activity;
        activity.getWindow().clearFlags(512);
        viewGroup.removeView(this.customView);
        // The callback is notified before the fields are cleared, and clearing them lets a later
        // onShowCustomView be accepted.
        this.customViewCallback.onCustomViewHidden();
        this.customView = null;
        this.customViewCallback = null;
        // Restores the orientation given to the constructor, replacing the -1 set while
        // fullscreen.
        activity.setRequestedOrientation(this.requestedOrientation);
        ThemedContext themedContext = hostWebView.getThemedReactContext();
        themedContext.reactContext.removeLifecycleEventListener(this);
    }

    @Override // android.webkit.WebChromeClient
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        // A second request while a view is showing is declined at once through its own callback,
        // leaving the current view in place.
        if (this.customView != null) {
            customViewCallback.onCustomViewHidden();
            return;
        }
        this.customView = view;
        this.customViewCallback = customViewCallback;
        Activity activity = this.activity;
        activity.setRequestedOrientation(-1);
        this.customView.setSystemUiVisibility(7942);
        activity.getWindow().setFlags(512, 512);
        this.customView.setBackgroundColor(-16777216);
        HostWebView hostWebView = this.host;
        ViewGroup viewGroup = (ViewGroup) hostWebView.getThemedReactContext().reactContext.getCurrentActivity().findViewById(android.R.id.content);
        viewGroup.addView(this.customView, BaseChromeClient.FULLSCREEN_PARAMS);
        // Visibility 8 is View.GONE; onHideCustomView picks the same target by the same root
        // comparison and sets it back to 0, View.VISIBLE.
        if (viewGroup.getRootView() != hostWebView.getRootView()) {
            hostWebView.getRootView().setVisibility(8);
        } else {
            hostWebView.setVisibility(8);
        }
        ThemedContext themedContext = hostWebView.getThemedReactContext();
        themedContext.reactContext.addLifecycleEventListener(this);
    }
}
