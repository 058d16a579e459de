/*
 * Carries a captured face image as a Base64 string together with a string-to-string map of EXIF
 * values, and lets it pass between Android components as a Parcelable. writeToParcel and
 * Creator.createFromParcel must stay in step. The parcel holds the image string, then a 0/1 flag
 * for a null map, then the entry count followed by key and value strings. equals and hashCode
 * compare both fields and accept nulls.
 */
package app.capture;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class FaceImageData implements Parcelable {

    public static final Parcelable.Creator<FaceImageData> CREATOR = new Creator();

    /**
     * Base64 encoded picture
     **/
    private final String imageBase64;

    /**
     * Map of EXIF info of the picture
     **/
    private final Map exifInfo;

    public FaceImageData(String imageBase64, Map exifInfo) {
        this.imageBase64 = imageBase64;
        this.exifInfo = exifInfo;
    }

    public final Map getExifInfo() {
        return this.exifInfo;
    }

    public final String getImageBase64() {
        return this.imageBase64;
    }

    /**
     * describe whatever special kinds of objects are marshalled to the Parcel in this Parcelable object instance
     */
    public final int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FaceImageData)) {
            return false;
        } else {
            FaceImageData that = (FaceImageData) other;
            if (!Objects.equals(this.imageBase64, that.imageBase64)) {
                return false;
            } else {
                return Objects.equals(this.exifInfo, that.exifInfo);
            }
        }
    }

    public int hashCode() {
        String image = this.imageBase64;
        // 31 times the image hash plus the map hash, with 0 for a null field, matching equals.
        int result = (image != null ? image.hashCode() : 0) * 31;
        Map info = this.exifInfo;
        return result + (info != null ? info.hashCode() : 0);
    }

    public String toString() {
        // The whole Base64 string is included, so the output grows with the image.
        return "FaceImageData(imageBase64=" + this.imageBase64 + ", exifInfo=" + this.exifInfo + ")";
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.imageBase64);
        Map info = this.exifInfo;
        if (info == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(info.size());

            String value;
            // The key is written in the loop body and its value in the update clause, giving
            // key-then-value pairs; a key or value that isn't a String fails the cast.
            for (Iterator iterator = info.entrySet().iterator(); iterator.hasNext(); parcel.writeString(value)) {
                Map.Entry entry = (Map.Entry) iterator.next();
                parcel.writeString((String) entry.getKey());
                value = (String) entry.getValue();
            }
        }
    }

    public static final class Creator implements Parcelable.Creator {
        public final FaceImageData createFromParcel(Parcel parcel) {
            String imageBase64 = parcel.readString();
            Map exifInfo;
            if (parcel.readInt() == 0) {
                exifInfo = null;
            } else {
                int size = parcel.readInt();
                // LinkedHashMap keeps the entries in the order they were written.
                LinkedHashMap map = new LinkedHashMap(size);
                for (int i = 0; i != size; i++) {
                    map.put(parcel.readString(), parcel.readString());
                }
                exifInfo = map;
            }

            return new FaceImageData(imageBase64, exifInfo);
        }

        public final FaceImageData[] newArray(int size) {
            return new FaceImageData[size];
        }
    }
}
