// Stand-in for the OneDrive Android SDK's request Option (not served here; see extensions/OneDriveClient).
package com.onedrive.sdk.options;

public class Option {
    private final String name;
    private final String value;

    protected Option(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
