/*
 * Saves one nested Parcelable next to its superclass's parcel data. Reading and writing use the
 * same order, superclass first, and CREATOR is a StateCreator of kind 0.
 */
package app.widget;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedWidgetState extends r0.b_2 {
    public static final Parcelable.Creator<SavedWidgetState> CREATOR = new StateCreator(0);
    public Parcelable savedState;

    public SavedWidgetState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // A null loader falls back to WidgetLayout's class loader.
        savedState = source.readParcelable(loader == null ? WidgetLayout.class.getClassLoader() : loader);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(this.savedState, 0);
    }

    public SavedWidgetState(Parcelable source) {
        super(source);
    }
}
