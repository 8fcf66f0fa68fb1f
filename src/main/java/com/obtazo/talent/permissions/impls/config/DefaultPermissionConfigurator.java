/*
 * Supplies the default plug-ins by appending to three caller-owned lists: one characteristics
 * marker, five feature schedulers and eight permission checkers. Each list is only added to, never
 * cleared or read, so entries already present stay ahead of these, and the order of the add calls
 * is the order they take in the list. Feature schedulers open a settings screen for special
 * permissions, while checkers answer whether a permission is held.
 */
package com.obtazo.talent.permissions.impls.config;

import com.obtazo.talent.permissions.impls.checkers.AtLeastMChecker;
import com.obtazo.talent.permissions.impls.checkers.BelowLChecker;
import com.obtazo.talent.permissions.impls.checkers.BelowMChecker;
import com.obtazo.talent.permissions.impls.checkers.LocationFeatureChecker;
import com.obtazo.talent.permissions.impls.checkers.NotificaitonListenerChecker;
import com.obtazo.talent.permissions.impls.checkers.NotificationPolicyChecker;
import com.obtazo.talent.permissions.impls.checkers.WriteSettingsChecker;
import com.obtazo.talent.permissions.impls.checkers.floatwindow.FloatWindowPermissionChecker;
import com.obtazo.talent.permissions.impls.features.FloatWindowFeatureScheduler;
import com.obtazo.talent.permissions.impls.features.NotificationListenerFeatureScheduler;
import com.obtazo.talent.permissions.impls.features.NotificationPolicyFeatureScheduler;
import com.obtazo.talent.permissions.impls.features.WriteSettingsFeatureScheduler;
import com.obtazo.talent.permissions.impls.markers.DefaultCharacterMarkers;
import com.obtazo.talent.permissions.impls.schdulers.LocationFeatureScheduler;
import com.obtazo.talent.permissions.proto.CharacteristicsMarker;
import com.obtazo.talent.permissions.proto.FeaturePermissionScheduler;
import com.obtazo.talent.permissions.proto.PermissionChecker;
import com.obtazo.talent.permissions.proto.PermissionConfigurator;

import java.util.List;

public final class DefaultPermissionConfigurator implements PermissionConfigurator {

    /**
     * {@inheritDoc}
     */
    @Override
    public void configCharacteristicsMarker(List<CharacteristicsMarker> markers) {
        markers.add(new DefaultCharacterMarkers());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void configFeatureScheduler(List<FeaturePermissionScheduler> list) {
        // Each feature added here has a checker on the same subject added in
        // configPermissionChecker, e.g. FloatWindowFeatureScheduler and
        // FloatWindowPermissionChecker.
        list.add(new FloatWindowFeatureScheduler());
        list.add(new WriteSettingsFeatureScheduler());
        list.add(new NotificationPolicyFeatureScheduler());
        list.add(new NotificationListenerFeatureScheduler());
        list.add(new LocationFeatureScheduler());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void configPermissionChecker(List<PermissionChecker> checkers) {
        // The feature-specific checkers are appended first and the API-level checkers BelowL,
        // BelowM and AtLeastM last; FloatWindowPermissionChecker also reports its own priority
        // value.
        checkers.add(new WriteSettingsChecker());
        checkers.add(new FloatWindowPermissionChecker());
        checkers.add(new NotificationPolicyChecker());
        checkers.add(new NotificaitonListenerChecker());
        checkers.add(new LocationFeatureChecker());
        checkers.add(new BelowLChecker());
        checkers.add(new BelowMChecker());
        checkers.add(new AtLeastMChecker());
    }
}
