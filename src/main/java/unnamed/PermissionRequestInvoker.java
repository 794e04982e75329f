/*
 * Dispatches three promise-based permission calls for a media module, chosen by $processCase. Case
 * 0 forwards a write-only flag and a permission list to the controller's request method. Case 1
 * builds the permission prompt itself. Every other case takes the picker path on Android 14 and
 * later. Arguments arrive as an Object array with the promise passed separately, and each branch
 * returns Unit.
 */
package unnamed;

import android.os.Build;

import expo.modules.medialibrary.next.permissions.enums.GranularPermission;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PermissionRequestInvoker implements Function2 {
    public final int $processCase;
    public final MediaStoreModule owner;

    public PermissionRequestInvoker(MediaStoreModule mediaStoreModule, int i) {
        this.$processCase = i;
        this.owner = mediaStoreModule;
    }

    @Override
    public final Object invoke(Object args, Object promiseArg) {
        try {
            switch (this.$processCase) {
                case 0: {
                    Object[] objArr = (Object[]) args;
                    Promise promise = (Promise) promiseArg;
                    // These getClass() calls act as null checks on the argument array and the
                    // promise.
                    objArr.getClass();
                    promise.getClass();
                    Object writeOnlyArg = objArr[0];
                    List permissions = (List) objArr[1];
                    // A missing write-only flag counts as false.
                    Boolean writeOnly = (Boolean) writeOnlyArg;
                    owner.controller().requestPermissions(writeOnly != null ? writeOnly.booleanValue() : false, permissions, promise);
                    return Unit.INSTANCE;
                }
                case 1: {
                    Object[] objArr2 = (Object[]) args;
                    Promise promise = (Promise) promiseArg;
                    objArr2.getClass();
                    promise.getClass();
                    Object writeOnlyArg = objArr2[0];
                    List permissions = (List) objArr2[1];
                    Boolean writeOnly = (Boolean) writeOnlyArg;
                    MediaPermissionController controller = owner.controller();
                    boolean writeOnlyValue = writeOnly != null ? writeOnly.booleanValue() : false;
                    controller.getClass();
                    // A null list means the controller's default permission set, and
                    // checkPermissions runs on the resolved list before any prompt.
                    if (permissions == null) {
                        permissions = (List) controller.defaultPermissions.getValue();
                    }
                    controller.checkPermissions(permissions);
                    PermissionRequester requester = controller.appContext.permissionRequester();
                    // The callback gets the list and the promise, and keeps the current activity
                    // only through a weak reference, so a pending prompt does not keep the
                    // activity reachable.
                    PermissionResponseCallback callback = new PermissionResponseCallback(permissions, promise, new WeakReference<>(controller.currentActivity()), 0);
                    // Permission names are mapped to manifest strings using the write-only flag,
                    // and a copy of that array is passed to the varargs request.
                    String[] manifestPermissions = controller.resolvePermissions(permissions, writeOnlyValue);
                    PermissionRequester.askForPermissions(requester, callback, Arrays.copyOf(manifestPermissions, manifestPermissions.length));
                    return Unit.INSTANCE;
                }
                default: {
                    Object[] objArr3 = (Object[]) args;
                    Promise promise = (Promise) promiseArg;
                    objArr3.getClass();
                    promise.getClass();
                    List permissions = (List) objArr3[0];
                    MediaPermissionController controller = owner.controller();
                    controller.getClass();
                    // Below API level 34 the promise is left untouched and the ModuleException
                    // propagates out of invoke.
                    if (Build.VERSION.SDK_INT < 34) {
                        throw new ModuleException("presentPermissionsPicker is only available on Android 14+", null);
                    }
                    // This request is never write-only, and a null list defaults to photo and
                    // video.
                    controller.requestPermissions(false,
                            permissions == null
                            ? CollectionUtils.listOf(new GranularPermission[]{GranularPermission.PHOTO, GranularPermission.VIDEO})
                            : permissions, promise);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable undeclared$) {
            // Checked and unchecked throwables pass through unchanged, without wrapping.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, so any Throwable can be rethrown
     * without declaring it. The return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
