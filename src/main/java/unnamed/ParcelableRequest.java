/*
 * Request data, held in final fields, that can be written into an Android Parcel. writeToParcel
 * writes the six fields as numbered entries 1 to 6 inside one enclosing header. The CREATOR field
 * handles the reading side.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableRequest extends ParcelableBase {
    public static final Parcelable.Creator<ParcelableRequest> CREATOR = new ParcelableCreator(16);
    public final Bounds bounds;
    public final boolean enabled;
    public final boolean visible;
    public final int[] primaryIds;
    public final int sessionId;
    public final int[] secondaryIds;

    public ParcelableRequest(Bounds bounds, boolean enabled, boolean visible, int[] primaryIds, int sessionId, int[] secondaryIds) {
        this.bounds = bounds;
        this.enabled = enabled;
        this.visible = visible;
        this.primaryIds = primaryIds;
        this.sessionId = sessionId;
        this.secondaryIds = secondaryIds;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // The returned position must be passed back to endHeader once every field has been
        // written.
        int headerStart = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeParcelableField(parcel, 1, this.bounds, i);
        // Booleans are written with no helper: each gets a field header of size 4 and then an int
        // of 1 or 0. sessionId is written the same way.
        ParcelWriter.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(this.enabled ? 1 : 0);
        ParcelWriter.writeFieldHeader(parcel, 3, 4);
        parcel.writeInt(this.visible ? 1 : 0);
        ParcelWriter.writeIntArray(parcel, 4, this.primaryIds);
        ParcelWriter.writeFieldHeader(parcel, 5, 4);
        parcel.writeInt(this.sessionId);
        ParcelWriter.writeIntArray(parcel, 6, this.secondaryIds);
        ParcelWriter.endHeader(parcel, headerStart);
    }
}
