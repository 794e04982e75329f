/*
 * Immutable parcelable value with a name, an int and a long version, and a rollout flag. equals,
 * hashCode, toString and writeToParcel all use the effective version from getVersion rather than
 * the raw fields. As a result, objects built through different constructors can be equal.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ModuleVersion extends BaseParcelable {
    public static final Parcelable.Creator<ModuleVersion> CREATOR = new ParcelCreatorFactory(25);
    public final boolean fullyRolledOut;
    public final int intVersion;
    public final String name;
    public final long longVersion;

    public ModuleVersion(String name, int intVersion, long longVersion, boolean fullyRolledOut) {
        this.name = name;
        this.intVersion = intVersion;
        this.longVersion = longVersion;
        this.fullyRolledOut = fullyRolledOut;
    }

    public ModuleVersion(String name, long longVersion) {
        // The short form marks the int version unset (-1) and the flag false.
        this(name, -1, longVersion, false);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ModuleVersion)) {
            return false;
        }
        ModuleVersion moduleVersion = (ModuleVersion) obj;
        // Example: (n, 7, -1, false) equals new ModuleVersion(n, 7L), because both give version 7.
        return EqualityHelper.equal(this.name, moduleVersion.name) && getVersion() == moduleVersion.getVersion() && this.fullyRolledOut == moduleVersion.fullyRolledOut;
    }

    // The long version wins unless it is unset (-1)
    public final long getVersion() {
        long version = this.longVersion;
        // If both fields are -1 the result is -1.
        return version == -1 ? (long) this.intVersion : version;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.name, Long.valueOf(getVersion()), Boolean.valueOf(this.fullyRolledOut)});
    }

    @Override
    public final String toString() {
        NetworkMonitor networkMonitor = new NetworkMonitor(this);
        networkMonitor.add(this.name, "name");
        networkMonitor.add(Long.valueOf(getVersion()), "version");
        networkMonitor.add(Boolean.valueOf(this.fullyRolledOut), "is_fully_rolled_out");
        return networkMonitor.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int beginObjectHeader = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.name);
        // Field 2 holds the raw intVersion and field 3 the effective version, so a reader gets the
        // int value in field 3 whenever longVersion is -1.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.intVersion);
        long version = getVersion();
        ParcelWriter.writeHeader(parcel, 3, 8);
        parcel.writeLong(version);
        ParcelWriter.writeHeader(parcel, 4, 4);
        // The boolean is written as an int, 1 or 0.
        parcel.writeInt(this.fullyRolledOut ? 1 : 0);
        ParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
