// Stand-in for the OneDrive Android SDK's MSAAuthenticator (not served here): there is no Microsoft account sign-in
// here, so login(hint) signs in a local test account ("OneDrive Test User", a fixed local access token) without asking,
// and logout() signs it out. The app's client id and scopes are kept but not sent anywhere.
package com.onedrive.sdk.authentication;

import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.concurrency.ICallback;

public abstract class MSAAuthenticator implements IAuthenticator {
    public static final String TEST_ACCOUNT_NAME = "OneDrive Test User";
    private static final String TEST_ACCESS_TOKEN = "local-onedrive-access-token";

    private IAccountInfo accountInfo;

    public abstract String getClientId();

    public abstract String[] getScopes();

    @Override
    public IAccountInfo login(String emailAddressHint) {
        accountInfo = new IAccountInfo() {
            @Override
            public AccountType getAccountType() {
                return AccountType.MicrosoftAccount;
            }

            @Override
            public String getAccessToken() {
                return TEST_ACCESS_TOKEN;
            }
        };
        return accountInfo;
    }

    @Override
    public IAccountInfo getAccountInfo() {
        return accountInfo;
    }

    @Override
    public void logout(final ICallback<Void> callback) {
        accountInfo = null;
        new Handler(Looper.getMainLooper()).post(() -> callback.success(null));
    }
}
