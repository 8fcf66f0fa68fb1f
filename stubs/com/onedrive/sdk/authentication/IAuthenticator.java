// Stand-in for the OneDrive Android SDK's IAuthenticator (not served here; see MSAAuthenticator).
package com.onedrive.sdk.authentication;

import com.onedrive.sdk.concurrency.ICallback;

public interface IAuthenticator {
    IAccountInfo login(String emailAddressHint);

    IAccountInfo getAccountInfo();

    void logout(ICallback<Void> callback);
}
