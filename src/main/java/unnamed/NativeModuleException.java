/*
 * Builds coded exceptions for native module failures through several overloads. A numeric code
 * picks a fixed message. The other overloads format messages about a missing module, missing
 * permissions, a wrong thread, or encrypting, decrypting or deleting a keychain value. Only
 * numeric code 11 passes an explicit code string.
 */
package unnamed;

import expo.modules.kotlin.exception.CodedException;

import java.security.GeneralSecurityException;

public class NativeModuleException extends CodedException {
    /**
     * Codes not listed, such as 0 or 3, all fall to the content-resolver message.
     */
    private static String messageFor(int i) {
        switch (i) {
            case 2:
                return "Unable to copy or move a folder to a file";
            case 5:
                return "Destination already exists";
            case 6:
                return "The destination path does not exist";
            case 8:
                return "The 'type' argument must be a non-empty array.";
            case 9:
                return "Download was cancelled";
            case 10:
                return "Found album is empty";
            case 11:
                return "Cannot relaunch without a launched update.";
            case 14:
                return "The app context has been lost";
            case 15:
                return "The converter context has been lost";
            case 19:
                return "The current activity is no longer available";
            case 22:
                return "The react context has been lost";
            case 23:
                return "The runtime has been lost";
            case 27:
                return "Failed to get AudioFocusManager service";
            case 28:
                return "Failed to parse PhotoPicker result";
            case 29:
                return "Failed to read the selected document.";
            default:
                return "Could not obtain the content resolver";
        }
    }

    public NativeModuleException(int i) {
        // Example: code 11 gives code "ERR_UPDATES_RELOAD" with the relaunch message; code 5 gives
        // a null code with "Destination already exists".
        super(i == 11 ? "ERR_UPDATES_RELOAD" : null, messageFor(i), null);
    }

    public NativeModuleException(String message, Throwable cause) {
        super(message, cause);
    }

    public NativeModuleException(ModuleRef moduleRef) {
        super(moduleRef + " module not found, make sure that everything is linked correctly", null);
    }

    public NativeModuleException(String... missingPermissions) {
        // The permission names are joined with ", " after the fixed prefix.
        super("Missing permissions: ".concat(ArrayOps.join(missingPermissions, ", ", null, null, null, 62)), null);
    }

    /**
     * The current thread is the first argument but is printed last.
     */
    public NativeModuleException(String currentThreadName, String expectedThreadName) {
        super("Expected to run on " + expectedThreadName + " thread, but was run on " + currentThreadName, null);
    }

    public NativeModuleException(String detail, String key, String keychainAlias, GeneralSecurityException generalSecurityException) {
        super(describe("encrypt", detail, key, keychainAlias), generalSecurityException);
    }

    public NativeModuleException(String detail, String key, String keychainAlias, Exception cause, int i) {
        // Only i == 4 describes a delete; every other value describes a decrypt.
        super(describe(i == 4 ? "delete" : "decrypt", detail, key, keychainAlias), cause);
    }

    private static String describe(String action, String detail, String key, String keychainAlias) {
        // Example: describe("decrypt", null, "token", "main") yields "Could not decrypt the value
        // for key 'token' under keychain 'main'. Caused by: unknown".
        if (detail == null) {
            detail = "unknown";
        }
        return "Could not " + action + " the value for key '" + key + "' under keychain '" + keychainAlias + "'. Caused by: " + detail;
    }
}
