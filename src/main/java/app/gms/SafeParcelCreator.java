/*
 * Rebuilds a FaceState from a tagged parcel, reading fields in whatever order they arrive until
 * the object's end. Ids 1 to 3, 8 and 9 are ints, ids 4 and 5 are longs, and ids 6 and 7 are
 * strings.
 */
package app.gms;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

public final class SafeParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        String firstString = null;
        String secondString = null;
        int fourthInt = 0;
        int firstInt = 0;
        int secondInt = 0;
        int thirdInt = 0;
        long firstLong = 0;
        long secondLong = 0;
        // Unlike the other fields, id 9 defaults to -1 rather than 0 when the parcel omits it.
        int fifthInt = -1;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    firstInt = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    secondInt = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    thirdInt = ParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    firstLong = ParcelReader.readLong(parcel, header);
                    break;
                case 5:
                    secondLong = ParcelReader.readLong(parcel, header);
                    break;
                case 6:
                    firstString = ParcelReader.readString(parcel, header);
                    break;
                case 7:
                    secondString = ParcelReader.readString(parcel, header);
                    break;
                case 8:
                    fourthInt = ParcelReader.readInt(parcel, header);
                    break;
                case 9:
                    fifthInt = ParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped so the loop can still reach the end offset.
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // The constructor takes ids 1 to 7 in id order and then ids 8 and 9, so the two trailing
        // ints come after the strings.
        return new FaceState(firstInt, secondInt, thirdInt, firstLong, secondLong, firstString, secondString, fourthInt, fifthInt);
    }

    @Override
    public final Object[] newArray(int size) {
        // Sizes a FaceState array, as Parcelable.Creator requires for typed array reads.
        return new FaceState[size];
    }
}
