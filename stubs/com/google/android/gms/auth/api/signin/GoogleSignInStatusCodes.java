// Stand-in for Google Sign-In's status codes (SIGN_IN_REQUIRED comes from the real CommonStatusCodes).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GoogleSignInStatusCodes extends CommonStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;

    private GoogleSignInStatusCodes() {}
}
