/*
 * Builds and shows the two permission dialogs, the rationale shown before a request and the guide
 * that points the user to the settings page, and packs the optional texts and theme they use into
 * a Bundle. Each panel reads its Bundle from the Chain, fills any missing text from app or
 * platform string resources, then hands everything to showDialog. The two buttons route back
 * through the chain: the rationale panel continues or cancels through the PermissionDispatcher,
 * and the guide panel goes through SettingsBoost. The static helpers write the same keys the
 * panels read.
 */
package com.obtazo.talent.permissions.impls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.obtazo.talent.permissions.Chain;
import com.obtazo.talent.permissions.proto.PermissionDispatcher;
import com.obtazo.talent.permissions.proto.PermissionUIFactory;
import com.obtazo.talent.permissions.proto.SettingsBoost;
import com.valrinor.filemanager.R;

public class DefaultUIFactory implements PermissionUIFactory {

    /**
     * Builds one non-cancelable dialog whose positive button runs listener and whose negative
     * button runs cancelListener; both callers pass lambdas that take the same Chain onward.
     */
    private void showDialog(Activity activity, String title, String message, String positive, String negative, int theme, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
        boolean isFragmentActivity = activity instanceof FragmentActivity;
        AlertDialog.Builder builder;
        // Both branches pick the builder the same way: a theme id above zero selects the themed
        // builder, and zero or below uses the activity's own theme.
        if (isFragmentActivity) {
            if (theme > 0) {
                builder = new AlertDialog.Builder(activity, theme);
            } else {
                builder = new AlertDialog.Builder(activity);
            }
        } else {
            if (theme > 0) {
                builder = new AlertDialog.Builder(activity, theme);
            } else {
                builder = new AlertDialog.Builder(activity);
            }
        }
        // With setCancelable(false), back and outside touches do not close the dialog, so it is
        // left through one of the two buttons.
        builder.setTitle(title).setPositiveButton(positive, listener).setNegativeButton(negative, cancelListener).setCancelable(false).setMessage(message).create().show();
    }

    @Override
    public void createShowRationPanel(Activity activity, PermissionDispatcher dispatcher, Chain chain) {
        String title = null;
        String positive = null;
        String negative = null;
        String content = null;
        int theme = 0;

        // Bundle.getString returns null for absent keys and getInt returns 0, so a missing bundle
        // or key falls through to the defaults below.
        Bundle bundle = chain.getRationaleBundle();
        if (bundle != null) {
            title = bundle.getString(DefaultUIFactory.BUNDLE_KEY_TITLE);
            positive = bundle.getString(DefaultUIFactory.BUNDLE_KEY_POSITIVE);
            negative = bundle.getString(DefaultUIFactory.BUNDLE_KEY_NEGATIVE);
            content = bundle.getString(DefaultUIFactory.BUNDLE_KEY_RATIONALE);
            theme = bundle.getInt(DefaultUIFactory.BUNDLE_KEY_THEME);
        }

        // Title falls back only on null, so an empty title from the bundle is kept, while the
        // other three texts also fall back when empty.
        if (title == null) title = activity.getString(R.string.title_rationale);
        if (TextUtils.isEmpty(content)) content = activity.getString(R.string.rationale_ask);
        if (TextUtils.isEmpty(positive)) positive = activity.getString(android.R.string.ok);
        if (TextUtils.isEmpty(negative)) negative = activity.getString(R.string.cancel);

        showDialog(activity, title, content, positive, negative, theme,
                (dialog, which) -> dispatcher.dispatchRequestPermission(chain),
                (dialog, which) -> dispatcher.dispatchCancelRequestPermission(chain));

    }

    @Override
    public void createShowSettingsGuidePanel(Activity activity, SettingsBoost settingsBoost, Chain chain) {
        String title = null;
        String positive = null;
        String negative = null;
        String content = null;
        int theme = 0;
        Bundle bundle = chain.getGuideBundle();
        if (bundle != null) {
            title = bundle.getString(DefaultUIFactory.BUNDLE_KEY_TITLE);
            positive = bundle.getString(DefaultUIFactory.BUNDLE_KEY_POSITIVE);
            negative = bundle.getString(DefaultUIFactory.BUNDLE_KEY_NEGATIVE);
            content = bundle.getString(DefaultUIFactory.BUNDLE_KEY_RATIONALE);
            theme = bundle.getInt(DefaultUIFactory.BUNDLE_KEY_THEME);
        }
        if (title == null) title = activity.getString(R.string.title_rationale);
        if (TextUtils.isEmpty(content)) content = activity.getString(R.string.rationale_ask);
        if (TextUtils.isEmpty(positive)) positive = activity.getString(android.R.string.ok);
        if (TextUtils.isEmpty(negative)) negative = activity.getString(R.string.cancel);

        // Positive opens the permission page (its result ends the request); negative ends it now.
        showDialog(activity, title, content, positive, negative, theme,
                (dialog, which) -> settingsBoost.goSettingsPage(chain),
                (dialog, which) -> settingsBoost.finishSettingsBoost(chain));
    }

    // bundle data 可选
    public static final String BUNDLE_KEY_TITLE = "key_title";
    public static final String BUNDLE_KEY_POSITIVE = "key_positive";
    public static final String BUNDLE_KEY_NEGATIVE = "key_negative";
    public static final String BUNDLE_KEY_RATIONALE = "key_rationale";
    public static final String BUNDLE_KEY_THEME = "key_theme";

    /**
     * Shorter overloads pass null texts and theme 0, so those keys are left out and the panels use
     * their defaults.
     */
    public static Bundle toDefaultRationBundle(String rationale) {
        return toDefaultRationBundle(null, null, null, rationale, 0);
    }

    public static Bundle toDefaultRationBundle(String title, String rationale) {
        return toDefaultRationBundle(title, null, null, rationale, 0);
    }

    /**
     * Only non-null texts and a theme above zero are stored; toDefaultRationBundle("Need storage")
     * holds just key_rationale, so the panel shows the default title, OK and cancel labels.
     */
    public static Bundle toDefaultRationBundle(String title, String positive, String negative, String rationale, int theme) {
        Bundle bundle = new Bundle();
        if (title != null) bundle.putString(BUNDLE_KEY_TITLE, title);
        if (positive != null) bundle.putString(BUNDLE_KEY_POSITIVE, positive);
        if (negative != null) bundle.putString(BUNDLE_KEY_NEGATIVE, negative);
        if (rationale != null) bundle.putString(BUNDLE_KEY_RATIONALE, rationale);
        if (theme > 0) bundle.putInt(BUNDLE_KEY_THEME, theme);
        return bundle;
    }
}
