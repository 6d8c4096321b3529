/*
 * Passes a binder, interface descriptor and code unchanged to x_2, adding nothing else.
 */
package auth.signin;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.x_2;

public final class SignInClient extends x_2 {
    public SignInClient(IBinder iBinder, String descriptor, int code) {
        super(iBinder, descriptor, code);
    }
}
