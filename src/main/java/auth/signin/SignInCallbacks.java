/*
 * Receives incoming binder transactions for sign-in and hands the decoded Status to the owning
 * SignInPendingResult. u1 reads the parcel according to the transaction code. Codes 102 and 103
 * each carry one Status and are accepted only when mode is 0 or 1 respectively; otherwise
 * UnsupportedOperationException is thrown. Code 101 reads an account and a status but returns
 * false, and any other code returns false without reading.
 */
package auth.signin;

import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import parcels.ParcelHelper;

public final class SignInCallbacks extends com.google.android.gms.internal.play_billing.e_2 implements IInterface {

    /**
     * SignInPendingResult.startSignIn sets this to 0 when it sends transaction 102 and to 1 when
     * it sends 103, so each instance accepts only one of codes 102 and 103.
     */
    public final int mode;
    public final SignInPendingResult owner;

    public SignInCallbacks(SignInPendingResult signInPendingResult, int mode){
        super("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks", 1);
        this.mode = mode;
        this.owner = signInPendingResult;
    }

    @Override
    public final boolean u1(int code, Parcel parcel, Parcel parcel2) {
        if (code == 101) {
            GoogleSignInAccount account = (GoogleSignInAccount) ParcelHelper.createParcelable(parcel, GoogleSignInAccount.CREATOR);
            Status status = (Status) ParcelHelper.createParcelable(parcel, Status.CREATOR);
            ParcelHelper.enforceNoDataAvail(parcel);
            com.google.firebase.messaging.b_2.v();
            return false;
        } else if (code == 102) {
            Status status2 = (Status) ParcelHelper.createParcelable(parcel, Status.CREATOR);
            ParcelHelper.enforceNoDataAvail(parcel);
            switch (this.mode) {
                case 0:
                    this.owner.e(status2);
                    parcel2.writeNoException();
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        } else {
            if (code != 103) {
                return false;
            }
            Status status3 = (Status) ParcelHelper.createParcelable(parcel, Status.CREATOR);
            ParcelHelper.enforceNoDataAvail(parcel);
            switch (this.mode) {
                case 1:
                    this.owner.e(status3);
                    parcel2.writeNoException();
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        }
        // True is returned only after the status reached the owner and the no-exception reply was
        // written.
        return true;
    }

}
