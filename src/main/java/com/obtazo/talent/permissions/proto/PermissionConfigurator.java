/*
 * Declares the callbacks that are handed the lists of permission checkers, feature schedulers and
 * characteristics markers to fill in; supplying markers is optional, because that callback's
 * default does nothing.
 */
package com.obtazo.talent.permissions.proto;

import java.util.List;

public interface PermissionConfigurator {

    /**
     * {@link PermissionChecker#priority()}
     */
    void configPermissionChecker(List<PermissionChecker> checkers);

    /**
     * {@link FeaturePermissionScheduler#matchFeature(Context, String)}
     */
    void configFeatureScheduler(List<FeaturePermissionScheduler> schedulers);

    /**
     * {@link CharacteristicsMarker#compatCharacteristics(Context, String[], int)}
     */
    default void configCharacteristicsMarker(List<CharacteristicsMarker> markers) {}
}
