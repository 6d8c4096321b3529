/*
 * Rebuilds saved state from a Parcel, and kind chooses the result. Kind 0 yields SavedWidgetState
 * objects and arrays of them. Any other kind reads one Parcelable and returns the shared r0.b_2.y
 * instance when that value is null. Both createFromParcel overloads behave alike; the second
 * passes the given class loader through.
 */
package app.widget;

import android.os.Parcel;
import android.os.Parcelable;

public final class StateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public StateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        switch (kind) {
            case 0:
                return new SavedWidgetState(in, null);
            default:
                r0.a_2 superState;
                // A non-null value read here is passed to a helper with the message shown, and the
                // result is null.
                if (in.readParcelable(null) == null) {
                    superState = r0.b_2.y;
                } else {
                    r1.d_2.s("superState must be null");
                    superState = null;
                }
                return superState;
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new SavedWidgetState[size];
            default:
                return new r0.b_2[size];
        }
    }

    @Override
    public final Object createFromParcel(Parcel in, ClassLoader loader) {
        switch (kind) {
            case 0:
                return new SavedWidgetState(in, loader);
            default:
                r0.a_2 superState;
                if (in.readParcelable(loader) == null) {
                    superState = r0.b_2.y;
                } else {
                    r1.d_2.s("superState must be null");
                    superState = null;
                }
                return superState;
        }
    }
}
