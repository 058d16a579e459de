/*
 * Pairs a captured bitmap with an optional map of string metadata, with value equality and
 * Parcelable support so it can be passed between Android components. writeToParcel and
 * PhotoCreator.createFromParcel must keep the same field order: the bitmap, then a 0/1 flag for
 * map presence, then the size and each key and value.
 */
package app.capture;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import util.StringLookup;

public final class CapturedPhoto implements Parcelable {

    public static final Parcelable.Creator<CapturedPhoto> CREATOR = new PhotoCreator();

    private final Bitmap image;

    /**
     * May be null; hashCode and writeToParcel handle null on their own paths. Keys and values must
     * be Strings, or the casts in writeToParcel fail.
     */
    private final Map metaData;

    public CapturedPhoto(Bitmap bitmap, Map map) {
        Intrinsics.checkNotNullParameter(bitmap, StringLookup.a("", ""));
        this.image = bitmap;
        this.metaData = map;
    }

    public final Bitmap getImage() {
        return this.image;
    }

    public final Map getMetaData() {
        return this.metaData;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof CapturedPhoto)) {
            return false;
        } else {
            CapturedPhoto other = (CapturedPhoto) object;
            if (!Intrinsics.areEqual(this.image, other.image)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.metaData, other.metaData);
            }
        }
    }

    /**
     * Uses the usual 31 multiplier. A null map contributes 0, which keeps the hash consistent with
     * equals.
     */
    @Override
    public int hashCode() {
        int hash = this.image.hashCode();
        Map mapRef = this.metaData;
        int mapHash;
        if (mapRef == null) {
            mapHash = 0;
        } else {
            mapHash = mapRef.hashCode();
        }

        return (hash * 31) + mapHash;
    }

    @Override
    public String toString() {
        Bitmap imageRef = this.image;
        Map mapRef = this.metaData;
        return "CapturedPhotoData(image=" + imageRef + ", metaData=" + mapRef + ")";
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, StringLookup.a("", ""));
        out.writeParcelable(this.image, flags);
        Map map = this.metaData;
        if (map == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(map.size());

            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                out.writeString((String) entry.getKey());
                out.writeString((String) entry.getValue());
            }
        }
    }

    /**
     * Reads fields in the order writeToParcel wrote them. A flag of 0 restores a null map, and the
     * LinkedHashMap keeps the written entry order.
     */
    public static final class PhotoCreator implements Parcelable.Creator {
        @Override
        public CapturedPhoto createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, StringLookup.a("", ""));
            Bitmap bitmap = (Bitmap) parcel.readParcelable(CapturedPhoto.class.getClassLoader());
            Map metaData;
            if (parcel.readInt() == 0) {
                metaData = null;
            } else {
                int size = parcel.readInt();
                LinkedHashMap map = new LinkedHashMap(size);

                for (int i = 0; i != size; ++i) {
                    map.put(parcel.readString(), parcel.readString());
                }

                metaData = map;
            }

            return new CapturedPhoto(bitmap, metaData);
        }

        @Override
        public CapturedPhoto[] newArray(int size) {
            return new CapturedPhoto[size];
        }
    }
}
