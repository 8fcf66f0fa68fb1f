// Stand-in for the OneDrive Android SDK's QueryOption (not served here; see extensions/OneDriveClient).
package com.onedrive.sdk.options;

public class QueryOption extends Option {

    public QueryOption(String name, String value) {
        super(name, value);
    }
}
