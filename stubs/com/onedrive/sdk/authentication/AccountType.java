// Stand-in for the OneDrive Android SDK's AccountType (not served here; see extensions/OneDriveClient).
package com.onedrive.sdk.authentication;

public enum AccountType {
    MicrosoftAccount,
    ActiveDirectory
}
