// Stand-in for Google Sign-In's entry point: a local sign-in that keeps the device's account in memory.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The sign-in screen (the intent of {@link GoogleSignInClient#getSignInIntent()}, action
 * "standin.SIGN_IN") answers with an Intent whose string extra "name" is the player's name. That
 * result signs the player in on this device; a null result or one without a name fails with
 * SIGN_IN_REQUIRED. The device's account stays until {@link GoogleSignInClient#signOut()}.
 */
public final class GoogleSignIn {
    static GoogleSignInAccount device;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return device;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra("name");
        if (name == null || name.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_REQUIRED,
                    "the sign-in screen returned no name")));
        }
        device = new GoogleSignInAccount(name);
        return Tasks.forResult(device);
    }
}
