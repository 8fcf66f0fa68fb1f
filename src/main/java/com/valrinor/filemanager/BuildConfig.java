package com.valrinor.filemanager;

/**
 * Build settings that a Gradle build would generate. TEST_AD picks the test ad units.
 */
public final class BuildConfig {
    public static final boolean TEST_AD = true;
}
