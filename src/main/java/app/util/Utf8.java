package app.util;

public abstract class Utf8 {
    public static char[] toChars(byte[] bArr) {
        int length = bArr.length;
        char[] cArr = new char[length];
        for (int i = 0; i != length; i++) {
            cArr[i] = (char) (bArr[i] & 255);
        }
        return cArr;
    }

    public static String toStringFromBytes(byte[] bArr) {
        return new String(toChars(bArr));
    }

    public static String decodeUtf8(byte[] bArr) {
        char c;
        int i3 = 0;
        int i4 = 0;
        while (true) {
            if (i3 >= bArr.length) {
                break;
            }
            i4++;
            byte b = bArr[i3];
            if ((b & 240) == 240) {
                i3 += 4;
                i4++;
            } else if ((b & 224) == 224) {
                i3 += 3;
            } else if ((b & 192) == 192) {
                i3 += 2;
            } else {
                i3++;
            }
        }
        char[] cArr = new char[i4];
        int i5 = 0;
        int i6 = 0;
        while (i5 < bArr.length) {
            byte b2 = bArr[i5];
            if ((b2 & 240) == 240) {
                int i7 = (bArr[i5 + 3] & 63) | ((b2 & 3) << 18) | ((bArr[i5 + 1] & 63) << 12) | ((bArr[i5 + 2] & 63) << 6);
                int i8 = i7 - 65536;
                c = (char) ((i8 & 1023) | 56320);
                cArr[i6] = (char) ((i8 >> 10) | 55296);
                i5 += 4;
                i6++;
            } else if ((b2 & 224) == 224) {
                c = (char) ((bArr[i5 + 2] & 63) | ((b2 & 15) << 12) | ((bArr[i5 + 1] & 63) << 6));
                i5 += 3;
            } else if ((b2 & 208) == 208) {
                c = (char) ((bArr[i5 + 1] & 63) | ((b2 & 31) << 6));
                i5 += 2;
            } else if ((b2 & 192) == 192) {
                c = (char) ((bArr[i5 + 1] & 63) | ((b2 & 31) << 6));
                i5 += 2;
            } else {
                c = (char) (b2 & 255);
                i5++;
            }
            cArr[i6] = c;
            i6++;
        }
        return new String(cArr);
    }

    public static String toLowerAscii(String str) {
        char[] charArray = str.toCharArray();
        boolean changed = false;
        for (int i = 0; i != charArray.length; i++) {
            char c = charArray[i];
            if ('A' <= c && 'Z' >= c) {
                charArray[i] = (char) (c + 32);
                changed = true;
            }
        }
        return changed ? new String(charArray) : str;
    }
}
