/*
 * Holds a custom action's identifier, display name, icon int and optional extras, and carries them
 * across a Parcel. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them: the action string, the name through TextUtils, the icon int, then the bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class CustomAction implements Parcelable {
    public static final Parcelable.Creator<CustomAction> CREATOR = new ParcelCreator(10);
    public final String action;
    public final CharSequence name;

    public final int icon;
    public final Bundle extras;

    public CustomAction(Parcel in) {
        String str = in.readString();
        // getClass() throws NullPointerException when the parcel held a null string, so action and
        // name are non-null for parcel-built instances; the four-argument constructor does no such
        // check.
        str.getClass();
        this.action = str;
        CharSequence charSequence = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        charSequence.getClass();
        this.name = charSequence;
        this.icon = in.readInt();
        this.extras = in.readBundle(SessionHolder.class.getClassLoader());
    }
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "Action:mName='" + this.name + ", mIcon=" + this.icon + ", mExtras=" + this.extras;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.action);
        TextUtils.writeToParcel(this.name, dest, flags);
        dest.writeInt(this.icon);
        dest.writeBundle(this.extras);
    }

    public CustomAction(String action, CharSequence name, int icon, Bundle extras) {
        this.action = action;
        this.name = name;
        this.icon = icon;
        this.extras = extras;
    }
}
