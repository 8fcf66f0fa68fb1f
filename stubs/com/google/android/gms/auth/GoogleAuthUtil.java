/*
 * Stand-in for Google Play services' token source (com.google.android.gms.auth.GoogleAuthUtil of
 * play-services-auth, which asks Play services for an OAuth token): GoogleAccountCredential gets a
 * local test token for the signed-in account at once (-Dgoogle.test.token, default "local-test-token"),
 * or, while -Dgoogle.test.consent.pending names that account, asks for the user's consent first.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

public class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("no account");
        }
        if (accountName.equals(System.getProperty("google.test.consent.pending"))) {
            throw new UserRecoverableAuthException("consent needed",
                    new Intent("com.google.android.gms.auth.CONSENT").putExtra("authAccount", accountName));
        }
        return System.getProperty("google.test.token", "local-test-token");
    }

    public static void clearToken(Context context, String token) {
    }
}
