/*
 * Wraps a COSE algorithm enum constant so it can travel through a Parcel as one int. writeToParcel
 * writes the constant's value(), and kind 22 of ParcelableCreator reads that int back through
 * fromCoseValue.
 */
package parcel.codec;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class CoseAlgorithmId implements Parcelable {

    /**
     * -262 maps straight to CoseAlgorithm.RS1 without a search. Any other code is matched against
     * CoseAlgorithm first and CoseAlgorithmAlt second, so when both hold the code the first enum
     * wins. No match throws CoseException naming the code.
     */
    public static CoseAlgorithmId fromCoseValue(final int code) throws CoseException {
        CoseValue algorithm = null;
        if (code == -262) {
            algorithm = CoseAlgorithm.RS1;
        } else {
            for (final CoseAlgorithm candidate : CoseAlgorithm.values()) {
                if (candidate.coseValue == code) {
                    algorithm = candidate;
                    break;
                }
            }
            if (algorithm == null) {
                for (final CoseAlgorithmAlt candidate : CoseAlgorithmAlt.values()) {
                    if (candidate.coseValue == code) {
                        algorithm = candidate;
                        break;
                    }
                }
            }
            if (algorithm == null) {
                throw new CoseException("Algorithm with COSE value " + code + " not supported");
            }
        }
        return new CoseAlgorithmId(algorithm);
    }

    public final Enum algorithm;

    public CoseAlgorithmId(final CoseValue algorithm) {
        // The argument must be an enum constant as well as a CoseValue, or this cast throws
        // ClassCastException.
        this.algorithm = (Enum) algorithm;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof final CoseAlgorithmId that) {
            return ((CoseValue) this.algorithm).value() == ((CoseValue) that.algorithm).value();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(algorithm);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(((CoseValue) algorithm).value());
    }

    public static final Parcelable.Creator<CoseAlgorithmId> CREATOR = new ParcelableCreator<>(22);
}
