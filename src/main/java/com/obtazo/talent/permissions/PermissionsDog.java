/*
 * A process-wide singleton that decides whether permissions are already held and sends a Request
 * to a scheduler that suits its context. The private constructor fills the checker,
 * feature-scheduler and marker lists once: first from the default configurator, then from any
 * configurator set through configEnginePreBoost. That setter therefore only matters if it is
 * called before getDefault is first used. A permission check first merges the flag through every
 * marker, then lets the first matching checker decide for each permission, falling back to the
 * default checker. Rationale and settings panels come from a UI factory that is created on first
 * use.
 */
package com.obtazo.talent.permissions;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.obtazo.talent.permissions.impls.DefaultUIFactory;
import com.obtazo.talent.permissions.impls.checkers.DefaultPermissionChecker;
import com.obtazo.talent.permissions.impls.checkers.ExecPermissionChecker;
import com.obtazo.talent.permissions.impls.config.DefaultPermissionConfigurator;
import com.obtazo.talent.permissions.impls.schdulers.CompatScheduler;
import com.obtazo.talent.permissions.impls.schdulers.ContextScheduler;
import com.obtazo.talent.permissions.impls.schdulers.FrameworkScheduler;
import com.obtazo.talent.permissions.impls.schdulers.LowApiScheduler;
import com.obtazo.talent.permissions.proto.CharacteristicsMarker;
import com.obtazo.talent.permissions.proto.FeaturePermissionScheduler;
import com.obtazo.talent.permissions.proto.PermissionChecker;
import com.obtazo.talent.permissions.proto.PermissionConfigurator;
import com.obtazo.talent.permissions.proto.PermissionDispatcher;
import com.obtazo.talent.permissions.proto.PermissionUIFactory;
import com.obtazo.talent.permissions.proto.SettingsBoost;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PermissionsDog {

    public static final String TAG = "PermissionDog";

    /**
     * Holder is initialised on the first getDefault call, so the constructor runs then and uses
     * whatever sConfigurator holds at that moment.
     */
    public static class Holder {
        public static final PermissionsDog mDefault = new PermissionsDog();
    }

    public static PermissionConfigurator sConfigurator;
    /**
     * reflectionDetermineShouldRationale returns false while this field is null.
     */
    public static Method mCheckRationaleMethod;

    /**
     * PriorityComparator
     */
    private static final Comparator<PermissionChecker> sComparator = (checker1, checker2) -> {
        int priority1 = checker1.priority();
        int priority2 = checker2.priority();
        if (priority1 < priority2) {
            return 1;
        } else if (priority1 > priority2) {
            return -1;
        }
        return 0;
    };

    public static void configEnginePreBoost(@NonNull PermissionConfigurator configurator) {
        // @NonNull is not enforced at runtime, so null is rejected here.
        if (configurator == null) {
            throw new IllegalArgumentException("PermissionConfigurator can not be null when set");
        }
        PermissionsDog.sConfigurator = configurator;
    }

    /**
     * Check App Permission.
     *
     * @param context          Context
     * @param requirePermision Permission
     * @return Boolean
     */
    public static boolean hasPermission(Context context, int flag,
                                        @NonNull String requirePermision) {
        // Runs a single permission through the full marker-and-checker path in isGranted.
        return getDefault().isGranted(context, flag, requirePermision);
    }

    /**
     * Check App Permissions.
     *
     * @param context                Context
     * @param requirePermissionSvals Permission
     * @return Boolean
     */
    public static boolean hasPermissions(Context context, String... requirePermissionSvals) {
        // Starts from flag 0, so only bits added by markers affect the checkers.
        return getDefault().isGranted(context, 0, requirePermissionSvals);
    }


    public static boolean hasPermissions(Context context, int flag, @NonNull String... requirePermissionSvals) {
        return getDefault().isGranted(context, flag, requirePermissionSvals);
    }

    public static PermissionsDog getDefault() {
        return Holder.mDefault;
    }

    public final PermissionChecker mDefaultChecker;
    public final List<PermissionChecker> mCheckers;
    public final List<FeaturePermissionScheduler> mFeatureSchedulers;
    public final List<CharacteristicsMarker> mCharacteristicMarkers;
    public PermissionUIFactory mUIFactory;

    private PermissionsDog() {
        this.mDefaultChecker = new DefaultPermissionChecker();
        this.mUIFactory = null;
        List<PermissionChecker> checkers = new ArrayList<>();
        List<FeaturePermissionScheduler> schedulers = new ArrayList<>();
        List<CharacteristicsMarker> markers = new ArrayList<>();
        PermissionConfigurator defaultconfigurator = new DefaultPermissionConfigurator();
        defaultconfigurator.configPermissionChecker(checkers);
        defaultconfigurator.configFeatureScheduler(schedulers);
        defaultconfigurator.configCharacteristicsMarker(markers);
        // The custom configurator adds after the defaults, so its checkers come later in the list.
        // internalCheckPermission uses the first checker that matches.
        if (sConfigurator != null) {
            sConfigurator.configPermissionChecker(checkers);
            sConfigurator.configFeatureScheduler(schedulers);
            sConfigurator.configCharacteristicsMarker(markers);
        }
        // Cleared so a configurator is applied only once, by this constructor.
        sConfigurator = null;
        // The lists are fixed after construction, because only unmodifiable views are kept.
        this.mCheckers = Collections.unmodifiableList(checkers);
        this.mFeatureSchedulers = Collections.unmodifiableList(schedulers);
        this.mCharacteristicMarkers = Collections.unmodifiableList(markers);
    }

    public Request.Builder newChain(final androidx.fragment.app.Fragment fragment) {
        ensureBuildUIFactory();
        // An AndroidX fragment not attached to an Activity is rejected. The framework-fragment
        // overload below passes getActivity() on without this check.
        if (fragment.getActivity() == null) {
            throw new IllegalArgumentException("Activity can not be null");
        }
        return Request.asBuilder(fragment.getActivity());
    }


    public Request.Builder newChain(final android.app.Fragment fragment) {
        ensureBuildUIFactory();
        return Request.asBuilder(fragment.getActivity());
    }

    public Request.Builder newChain(Context context) {
        ensureBuildUIFactory();
        return Request.asBuilder(context);
    }

    private void ensureBuildUIFactory() {
        // Creates the default factory only when none is set, so setPermissionUIFactory(null) falls
        // back to the default on next use.
        if (mUIFactory == null) {
            mUIFactory = new DefaultUIFactory();
        }
    }

    public void setPermissionUIFactory(final PermissionUIFactory factory) {
        mUIFactory = factory;
    }

    /**
     * Does you want to query should request permission(s).
     *
     * @param context     Context
     * @param permissions String...
     * @return boolean
     */
    public boolean shouldRequestPermission(Context context, String... permissions) {
        return shouldRequestPermissions(context, 0, permissions);
    }

    public boolean shouldRequestPermissions(Context context, int flag, String... permissions) {
        // A null or empty list returns false: there is nothing to request.
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                final boolean result = internalCheckPermission(context, flag, permission);
                if (!result) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean internalCheckPermission(Context context, int flag, String permission) {
        // The first checker whose matchFeature is true decides alone. Later checkers and the
        // default are not consulted.
        for (PermissionChecker checker : mCheckers) {
            if (checker.matchFeature(context, permission, flag)) {
                return checker.hasPermission(context, permission, flag);
            }
        }
        return mDefaultChecker.hasPermission(context, permission, flag);
    }

    private boolean isGranted(Context context, int flag, final String... permissions) {
        // An empty list counts as not granted here, even though shouldRequestPermissions reports
        // nothing to request for it.
        if (permissions == null || permissions.length <= 0) {
            return false;
        }
        // Markers may add bits such as FLAG_ACCURATE_COMPAT, and those bits then reach the
        // checkers.
        int characteristic = compatPermissionCharacteristics(context, permissions, flag);
        boolean shouldRequestPermissions = shouldRequestPermissions(context, characteristic, permissions);
        if (!shouldRequestPermissions) {//shouldnot perform request permission,so must be granted ok.
            return true;
        }
        // When checkers say a request is needed but the accurate flag is set,
        // ExecPermissionChecker gives the final answer, and every permission must pass it.
        boolean genuinelyCheck = (characteristic & Request.FLAG_ACCURATE_COMPAT) != 0;
        if (genuinelyCheck) {
            for (String permission : permissions) {
                if (!ExecPermissionChecker.hasPermission(context, permission)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Should Show Request Permission Rationale
     * but real content you shoud cost your operation {@link Chain}
     *
     * @param context Context
     * @return boolean
     */
    public static boolean shouldShowPermissionRationale(Context context, String... requiredPermissions) {
        for (String permission : requiredPermissions) {
            final boolean shouldRationale = shouldShowRationale(context, permission);
            if (shouldRationale) {
                return true;
            }
        }
        return false;
    }

    /**
     * An Activity uses the AndroidX query. Any other context takes the reflection path.
     */
    public static boolean shouldShowRationale(Context context, String permission) {
        if (context instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
        }
        return reflectionDetermineShouldRationale(context, permission);
    }

    public static boolean reflectionDetermineShouldRationale(Context context, String permission) {
        // The reflection path answers only on API 19 and 20, for an Activity, while
        // mCheckRationaleMethod is set. In every other case, and if the call throws, it returns
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || context == null || Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            return false;
        }
        if (!(context instanceof Activity) || mCheckRationaleMethod == null) {
            return false;
        }
        final boolean[] denies = {false};
        try {
            denies[0] = (boolean) mCheckRationaleMethod.invoke(context, permission);
            return denies[0];
        } catch (Throwable throwable) {
            return false;
        }

    }

    public final void apply(final Request requests) {
        // Permission requests must start on the main thread.
        if (Predictions.isOnBackgroundThread()) {
            throw new UnsupportedOperationException("Must request permission on Main Thread");
        }
        final Context context = requests.getContext();
        // An invalid context, such as a null or finishing Activity, returns without any callback.
        if (!Predictions.isValidateContext(context)) {
            return;
        }
        final Chain chain = requests.getChain();
        final boolean shouldRequest = shouldRequestPermissions(context, chain.getFlag(), chain.getPermissions());
        if (!shouldRequest) {//shouldnot perform request permission,so must be granted ok.
            // If every permission is already held, the granted path runs and no scheduler is
            // involved.
            requests.runOnGrantedBeforeRequest();
            return;
        }
        boolean isFeaturePermission = (chain.getFlag() & Request.FLAG_FEATURE_PERMISSIONS) != 0;
        // Below Android M, non-feature requests go to LowApiScheduler. Otherwise the context type
        // decides: a FragmentActivity uses its support fragment manager, a plain Activity uses the
        // framework fragment manager, and any other context uses ContextScheduler.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !isFeaturePermission) {
            new LowApiScheduler().scheduleRequestPermission(context, requests);
        } else {
            if (context instanceof FragmentActivity) {
                new CompatScheduler().scheduleRequestPermission(((FragmentActivity) context).getSupportFragmentManager(), requests);
            } else if (context instanceof Activity) {
                new FrameworkScheduler().scheduleRequestPermission(((Activity) context).getFragmentManager(), requests);
            } else {
                ContextScheduler.mScheduler.scheduleRequestPermission(context, requests);
            }
        }
    }

    /**
     * Each marker's bits are ORed into the flag, so markers can add bits but never clear them. For
     * example, flag 0x1 with a marker returning 0x4 gives 0x5.
     */
    public final int compatPermissionCharacteristics(Context context, String[] permissions, int flag) {
        for (CharacteristicsMarker marker : mCharacteristicMarkers) {
            int compatFlag = marker.compatCharacteristics(context, permissions, flag);
            flag |= compatFlag;
        }
        return flag;
    }


    public final boolean isFeaturePermission(Context context, String[] permissions) {
        // Only a request for exactly one permission can count as a feature permission.
        if (permissions.length != 1) {
            return false;
        }
        for (FeaturePermissionScheduler scheduler : mFeatureSchedulers) {
            final boolean matchFeature = scheduler.matchFeature(context, permissions[0]);
            if (matchFeature) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first matching scheduler in list order, so default schedulers take precedence
     * over custom ones.
     */
    public final FeaturePermissionScheduler findMatchFeatureScheduler(Context context, String[] permissions) {
        if (permissions.length != 1) {
            return null;
        }
        for (FeaturePermissionScheduler scheduler : mFeatureSchedulers) {
            final boolean matchFeature = scheduler.matchFeature(context, permissions[0]);
            if (matchFeature) {
                return scheduler;
            }
        }
        return null;
    }


    public final void showRationalPage(Activity activity, PermissionDispatcher dispatcher, Chain chain) {
        // chain.rationale() runs before the panel is built, and the factory is created on demand
        // if needed.
        chain.rationale();
        ensureBuildUIFactory();
        mUIFactory.createShowRationPanel(activity, dispatcher, chain);
    }

    public final void showSettingsPage(Activity activity, SettingsBoost boost, Chain chain) {
        ensureBuildUIFactory();
        mUIFactory.createShowSettingsGuidePanel(activity, boost, chain);
    }

    /**
     * Logs each checker's class name in list order, which is the order internalCheckPermission
     * tries them.
     */
    public void dumpChecker() {
        for (PermissionChecker checker : mCheckers) {
            Log.i(TAG, "output--->" + checker.getClass().getSimpleName());
        }
    }
}
