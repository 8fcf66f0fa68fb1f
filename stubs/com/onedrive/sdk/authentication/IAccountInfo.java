// Stand-in for the OneDrive Android SDK's IAccountInfo (not served here; see MSAAuthenticator).
package com.onedrive.sdk.authentication;

public interface IAccountInfo {
    AccountType getAccountType();

    String getAccessToken();
}
