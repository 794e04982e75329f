/*
 * Builds the text-selection action menu by mixing text classification actions with default items.
 * It also remembers a per-field ProgressListener across recompositions. remember creates or reuses
 * the listener that apply later reads. apply uses a classification result cached in that listener
 * only when it matches the current text and offset, and otherwise falls back to the default items.
 * Both paths need API 28 or later: below that, remember returns null and apply takes the fallback
 * branch. The static localProvider supplies the TaskScope that remember consumes.
 */
package unnamed;

import android.app.RemoteAction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.textclassifier.TextClassification;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.util.List;

import kotlin.jvm.functions.Function1;

public abstract class TextActionsHelper {
    /**
     * Composition local built once from DefaultFactory(0), from which remember reads a TaskScope.
     */
    public static final LocalProvider localProvider;
    public static final RetryConfig retryConfig;

    static {
        DefaultFactory defaultFactory = new DefaultFactory(0);
        localProvider = new LocalProvider(defaultFactory);
        retryConfig = new RetryConfig(3);
    }

    public static final void apply(ActionHost actionHost, Context context, boolean enabled, CharSequence charSequence, IndexMapper indexMapper, ProgressListener progressListener, Function1 addDefaultItems) {
        // Falls back when the API level is below 28 or the text, index mapper or listener is
        // missing. In that case only the default items are added, and FileUploadStarter.start
        // still runs whenever both the text and the mapper exist.
        if (Build.VERSION.SDK_INT < 28 || charSequence == null || indexMapper == null || progressListener == null || !(progressListener instanceof ProgressListener)) {
            addDefaultItems.invoke(actionHost);
            if (charSequence != null && indexMapper != null) {
                FileUploadStarter.start(actionHost, context, enabled, charSequence, indexMapper.offset);
            }
        } else {
            long offset = indexMapper.offset;
            Object key = progressListener.key;
            ResultSource alert = progressListener.slot;
            CachedResult cachedResult = null;
            // A cached result counts only if the slot is set, the cache holds a value, and both
            // the offset and the text content match. The slot is cleared whenever it was set, so a
            // later call ignores the result until the slot is set again.
            if (alert.isSet()) {
                CachedResult candidate = (CachedResult) progressListener.cache.getValue();
                if (candidate != null && IndexMapper.isSame(offset, candidate.index) && ObjectsUtil.contentEquals(charSequence, candidate.text)) {
                    cachedResult = candidate;
                }
                alert.set(null);
            }
            if (cachedResult == null) {
                addDefaultItems.invoke(actionHost);
            } else {
                List drawables = cachedResult.drawables;
                TextClassification textClassification = cachedResult.classification;
                List actions = textClassification.getActions();
                boolean isEmpty = actions.isEmpty();
                int i = -1;
                // The first classification action goes ahead of the default items, using drawable
                // 0. If there are no actions, the classification itself becomes an entry with
                // index -1, but only if it has an icon or a label and also an intent or a click
                // listener.
                if (!isEmpty) {
                    i = 0;
                    actionHost.actions.add(new ActionWrapper(key, textClassification, i, (Drawable) drawables.get(0)));
                } else if (textClassification.getIcon() != null || !TextUtils.isEmpty(textClassification.getLabel())) {
                    if (textClassification.getIntent() != null || textClassification.getOnClickListener() != null) {
                        actionHost.actions.add(new ActionWrapper(key, textClassification, i, textClassification.getIcon()));
                    }
                }
                addDefaultItems.invoke(actionHost);
                // The remaining actions, from index 1 up, follow the default items, each with the
                // drawable at the same index. drawables must therefore hold an entry for every
                // action.
                List remoteActions = textClassification.getActions();
                int size = remoteActions.size();
                // The first action was already added ahead of the default items
                for (int index = 0; index < size; index++) {
                    RemoteAction action = (RemoteAction) remoteActions.get(index);
                    if (index > 0) {
                        actionHost.actions.add(new ActionWrapper(key, textClassification, index, (Drawable) drawables.get(index)));
                    }
                }
            }
            // Runs after the menu is built, in both the cached and the uncached case.
            FileUploadStarter.start(actionHost, context, enabled, charSequence, indexMapper.offset);
        }
    }

    /**
     * Runs inside a replaceable group whose start and end must pair, so the early return below API
     * 28 also ends the group. A new listener is built when the scope, context or editable state
     * has changed, or when nothing has been remembered yet. Otherwise the stored listener is
     * returned.
     */
    public static final ProgressListener remember(EditableState editableState, ReactionState reactionState) {
        boolean changed;
        Object value;
        CompositionRecorder composer = (CompositionRecorder) reactionState;
        composer.startReplaceableGroup(430530635);
        if (Build.VERSION.SDK_INT < 28) {
            composer.endReplaceableGroup(false);
            return null;
        }
        Context context = (Context) composer.consume(AndroidCompositionLocals_androidKt.b);
        TaskScope scope = (TaskScope) composer.consume(localProvider);
        changed = composer.changed(scope);
        // Using |= keeps all three changed() calls running even after one of them returns true.
        changed |= composer.changed(context);
        changed |= composer.changed(editableState);
        value = composer.getRememberedValue();
        if (changed || value == Empty.INSTANCE) {
            retryConfig.getClass();
            ProgressListener progressListener = new ProgressListener(scope, context, TextType.EditableText, editableState);
            composer.updateRememberedValue(progressListener);
            value = progressListener;
        }
        ProgressListener remembered = (ProgressListener) value;
        composer.endReplaceableGroup(false);
        return remembered;
    }
}
