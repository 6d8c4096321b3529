/*
 * Holds one t1_2 given at construction in a public final field.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.t1_2;

public final class MeasurementHolder {
    public final t1_2 service;

    public MeasurementHolder(t1_2 service) {
        this.service = service;
    }
}
