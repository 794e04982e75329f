/*
 * Bridges libVLC dialog callbacks to a player controller. Each error, question or login dialog
 * that is displayed is stored as the controller's current dialog and forwarded as a dialog record
 * through the view's display event. Cancelling the stored dialog clears it and fires the view's
 * cancel event, while progress dialogs are accepted but ignored. The controller's dialog field is
 * the shared state, so a newer display replaces the dialog that a later cancel must match.
 */
package unnamed;

import java.util.Objects;

import kotlin.Unit;

import org.videolan.libvlc.Dialog;

public final class DialogCallbacks implements Dialog.Callbacks {
    public final LibVlcPlayerController owner;

    public DialogCallbacks(LibVlcPlayerController owner) {
        this.owner = owner;
    }

    @Override
    public final void onCanceled(Dialog dialog) {
        // getClass() here, and in each handler below, acts only as a null check, throwing
        // NullPointerException for a null argument.
        dialog.getClass();
        LibVlcPlayerController controller = owner;
        // Only a cancel of the dialog currently stored counts. A cancel for a dialog already
        // replaced by a newer one is ignored and fires no event.
        if (controller.dialog == dialog) {
            controller.dialog = null;
            ((Consumer2) controller.view.getOnDialogCanceled()).dispatch(Unit.INSTANCE);
        }
    }

    @Override
    public final void onProgressUpdate(Dialog.ProgressDialog progressDialog) {
        progressDialog.getClass();
    }

    @Override
    public final void onDisplay(Dialog.ErrorMessage errorMessage) {
        errorMessage.getClass();
        LibVlcPlayerController controller = owner;
        // The dialog is stored before the event is dispatched, so a later onCanceled with this
        // same object can match it.
        controller.dialog = errorMessage;
        // 56 leaves the three button texts at their defaults
        expo.modules.libvlcplayer.records.Dialog dialogParams = new expo.modules.libvlcplayer.records.Dialog(
                Objects.requireNonNull(errorMessage.getTitle()),
                Objects.requireNonNull(errorMessage.getText()), "error",
                null, null, null, 56, null
        );
        ((Consumer2) controller.view.getOnDialogDisplay()).dispatch(dialogParams);
    }

    @Override
    public final void onDisplay(Dialog.ProgressDialog progressDialog) {
        progressDialog.getClass();
    }

    @Override
    public final void onDisplay(Dialog.QuestionDialog dialog) {
        dialog.getClass();
        LibVlcPlayerController controller = owner;
        controller.dialog = dialog;
        // Unlike the error and login cases, a question dialog passes its cancel text and both
        // action texts through. Title and text must be non-null, or requireNonNull throws.
        expo.modules.libvlcplayer.records.Dialog dialogParams = new expo.modules.libvlcplayer.records.Dialog(
                Objects.requireNonNull(dialog.getTitle()),
                Objects.requireNonNull(dialog.getText()), "question",
                dialog.getCancelText(),
                dialog.getAction1Text(),
                dialog.getAction2Text()
        );
        ((Consumer2) controller.view.getOnDialogDisplay()).dispatch(dialogParams);
    }

    @Override
    public final void onDisplay(Dialog.LoginDialog loginDialog) {
        loginDialog.getClass();
        LibVlcPlayerController controller = owner;
        controller.dialog = loginDialog;
        expo.modules.libvlcplayer.records.Dialog dialogParams = new expo.modules.libvlcplayer.records.Dialog(
                Objects.requireNonNull(loginDialog.getTitle()),
                Objects.requireNonNull(loginDialog.getText()),
                "login",
                null, null, null, 56, null
        );
        ((Consumer2) controller.view.getOnDialogDisplay()).dispatch(dialogParams);
    }
}
