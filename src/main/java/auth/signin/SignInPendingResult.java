/*
 * Tracks one sign-in request and its eventual Status, with mode choosing between two request
 * variants. startSignIn sends the sign-in options to the remote service with transaction code 102
 * for mode 0, or 103 otherwise. It also passes a SignInCallbacks of the matching mode, which later
 * hands the Status back through e. setFailedResult delivers a non-success Status directly through
 * the same path.
 */
package auth.signin;

import android.os.Parcel;

import api.ApiClient;
import api.ApiResult;
import api.ConnectedClient;

import authapi.AuthApis;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.internal.c0_2;
import com.google.android.gms.internal.measurement.x_2;

import parcels.ParcelHelper;

public final class SignInPendingResult extends BasePendingResult {
    public final int mode;

    public SignInPendingResult(ApiClient apiClient, int mode) {
        super(apiClient);
        this.mode = mode;
        c0_2.i(apiClient, "GoogleApiClient must not be null");
        c0_2.i(AuthApis.signInApi, "Api must not be null");
    }

    @Override
    public final ApiResult b(Status status) {
        int currentMode = this.mode;
        return status;
    }

    public final void setFailedResult(Status status) {
        // Rejects a status for which n() is true, as the message states, before it can reach e.
        c0_2.b(!status.n(), "Failed result must not be success");
        e(b(status));
    }

    public final void startSignIn(ConnectedClient connectedClient) {
        switch (this.mode) {
            case 0:
                ExtensionOutputs apiClient = (ExtensionOutputs) connectedClient;
                x_2 service = (SignInClient) apiClient.getService();
                SignInCallbacks callbacks = new SignInCallbacks(this, 0);
                GoogleSignInOptions options = apiClient.signInOptions;
                Parcel parcel = service.i();
                int marker = ParcelHelper.initMarker;
                // The callback binder must be written before the options, since a Parcel is read
                // back in the order it was written.
                parcel.writeStrongBinder(callbacks);
                ParcelHelper.writeParcelable(parcel, options);
                service.p(102, parcel);
                break;
            default:
                ExtensionOutputs apiClient2 = (ExtensionOutputs) connectedClient;
                x_2 service2 = (SignInClient) apiClient2.getService();
                SignInCallbacks callbacks2 = new SignInCallbacks(this, 1);
                GoogleSignInOptions options2 = apiClient2.signInOptions;
                Parcel parcel2 = service2.i();
                int marker2 = ParcelHelper.initMarker;
                parcel2.writeStrongBinder(callbacks2);
                ParcelHelper.writeParcelable(parcel2, options2);
                service2.p(103, parcel2);
                break;
        }
    }

}
