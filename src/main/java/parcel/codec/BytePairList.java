/*
 * Holds byte arrays laid out as pairs, checks that layout in the constructor, compares them by
 * deep content and writes itself to a Parcel. Each pair's second array is checked to hold 32 or 64
 * bytes, and writeToParcel writes the entry count and then each array in order.
 */
package parcel.codec;

import android.os.Parcel;
import android.os.Parcelable;

import base.ParcelableBase;
import creator.IndexedParcelableCreator;

import java.util.Arrays;

public final class BytePairList extends ParcelableBase {

    public static final Parcelable.Creator<BytePairList> CREATOR = new IndexedParcelableCreator(27);

    public final byte[][] pairs;

    public BytePairList(final byte[][] pairs) {
        com.google.android.gms.common.internal.c0_2.a(pairs != null);
        // entries come in twos, so the length has to be even
        com.google.android.gms.common.internal.c0_2.a(1 == (pairs.length & 1 ^ 1));
        for (int i = 0; i < pairs.length; i += 2) {
            // Only the first entry of the first pair may be null; every later first entry and
            // every second entry is tested for non-null.
            com.google.android.gms.common.internal.c0_2.a(i == 0 || pairs[i] != null);
            com.google.android.gms.common.internal.c0_2.a(pairs[i + 1] != null);
            final int expectedByteLength = pairs[i + 1].length;
            // second entry of each pair holds 32 or 64 bytes
            com.google.android.gms.common.internal.c0_2.a(expectedByteLength == 256 / Byte.SIZE || expectedByteLength == 2 * (256 / Byte.SIZE));
        }
        this.pairs = pairs;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof final BytePairList that) {
            return Arrays.deepEquals(this.pairs, that.pairs);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int total = 0;
        for (final byte[] each : pairs) {
            // XOR ignores order, so the same arrays in another order share a hash, and an empty
            // list hashes to 0.
            total = total ^ Arrays.hashCode(each);
        }
        return total;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        int f = android.support.v4.media.session.b_2.N(20293, out);
        if (this.pairs != null) {
            int g = android.support.v4.media.session.b_2.N(1, out);
            int length = this.pairs.length;
            out.writeInt(length);
            for (int i = 0; i < length; ++i) {
                out.writeByteArray(this.pairs[i]);
            }
            android.support.v4.media.session.b_2.O(g, out);
        }
        android.support.v4.media.session.b_2.O(f, out);
    }
}
