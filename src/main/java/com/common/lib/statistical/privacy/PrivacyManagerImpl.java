package com.common.lib.statistical.privacy;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.common.lib.statistical.StatisticalLibPreference;

import java.util.Locale;

/**
 * 直连的隐私协议管理
 */
public class PrivacyManagerImpl extends PrivacyManager {

    /**
     * Two-letter country codes, matched against the default locale's country with String.contains.
     */
    public static final String EEA_LIST = "AT,BE,BG,CY,HR,CZ,DK,EE,FI,FR,DE,GR,HU,IE,IT,LV,LT,LU,MT,NL,PL,PT,RO,SK,SI,ES,SE,CH,GB,IS,LI,NO";
    public Context mApplicationContext;
    /**
     * Applies only to non-EEA users. EEA users always get AGREE_OR_REFUSED.
     */
    public int mLevel = Level.DEFAULT_AGREE;
    public boolean mIsInited = false;
    /**
     * Stays -1 until setPrivacyVersion is called.
     */
    public int mVersion = -1;
    /**
     * null means not resolved yet. After the first isEEAUser call it is cached for the life of
     * this instance.
     */
    public Boolean mIsEEAUser; // 是否为欧洲统计的使用者
    public String mPrivacyUrl;
    public String mTermsOfUse;
    public int mIcon;
    public int mName;

    @Override
    public PrivacyManager init(Context context) {
        // Runs once per instance. Later calls return at once, so the first context wins. context
        // must be non-null, because it is used directly before mApplicationContext is set.
        if(mIsInited) return this;
        mIsInited = true;

        // 若已经显示过 隐私策略
        if (StatisticalLibPreference.hasShowedGDPRDialog(context) || StatisticalLibPreference.hasShowedPrivacyDialog(context)) {
            if(StatisticalLibPreference.isUserRefusedAuthorizeDataCollection(context)) {
                PrivacyManager.getInstance().setUserRefusedAuthorizeDataCollection(context, true);
            } else {
                PrivacyManager.getInstance().setUserAgreeAuthorizeDataCollection(context, true);
            }
            // Clearing both flags keeps this conversion from running again on a later start.
            StatisticalLibPreference.setHasShowedGDPRDialog(context, false);
            StatisticalLibPreference.setHasShowedPrivacyDialog(context, false);
        }


        // Keeps an application context, so later calls with a null context do not hold an
        // Activity.
        if(context instanceof Application) {
            mApplicationContext = context;
        } else {
            mApplicationContext = context.getApplicationContext();
        }
        // 进行初始化为欧洲用户的配置
        isEEAUser(context);
        return this;
    }

    /**
     * 判断是否为欧洲用户
     * @return true表示为范围用户，false为其他用户
     */
    private boolean isEEAUser(Context context) {
        // Falls back to the application context, which is null until init has run.
        if(context == null) context = mApplicationContext;

        // Once cached, neither the stored value nor the locale is read again.
        if(mIsEEAUser != null) return mIsEEAUser;

        // 0：未记录，1：欧洲用户，2：非欧洲用户
        final int isUser = StatisticalLibPreference.getIsEEAUser(context);
        // The first answer comes from the current locale and is stored, so a later locale change
        // does not alter it.
        if(isUser == 0) {
            if (EEA_LIST.contains(Locale.getDefault().getCountry())) {
                StatisticalLibPreference.setIsEEAUser(context, 1);
                mIsEEAUser = true;
            } else {
                StatisticalLibPreference.setIsEEAUser(context, 2);
                mIsEEAUser = false;
            }
        } else {
            // Any stored value other than 1 counts as non-EEA.
            mIsEEAUser = isUser == 1;
        }

        return mIsEEAUser;
    }


    @Override
    public boolean canSendEvent(Context context, boolean willCheckPrivacy) {
        if(context == null) context = mApplicationContext;
        // With false, every consent check is skipped.
        if(!willCheckPrivacy) return true;
        // Under AGREE_OR_REFUSED, only explicit agreement allows sending. No choice means nothing
        // is sent.
        if(getPrivacyLevel(context) >= Level.AGREE_OR_REFUSED) {
            return isUserAgreeAuthorizeDataCollection(context);
        }
        // 默认可以发送，除非用户已拒绝
        return !isUserRefusedAuthorizeDataCollection(context);
    }

    @Override
    public void setUserAgreeAuthorizeDataCollection(Context context, boolean isUserAgree) {
        if(context == null) context = mApplicationContext;
        StatisticalLibPreference.setUserAgreeAuthorizeDataCollection(context, isUserAgree);
        // Agreeing clears refusal. The two setters call each other only with true, and a false
        // call stops the chain: agree(true) → refused(false) → stop.
        if(isUserAgree) setUserRefusedAuthorizeDataCollection(context, false);
    }

    @Override
    public boolean isUserAgreeAuthorizeDataCollection(Context context) {
        return StatisticalLibPreference.isUserAgreeAuthorizeDataCollection(context == null ? mApplicationContext : context);
    }

    @Override
    public void setUserRefusedAuthorizeDataCollection(Context context, boolean isUserRefused) {
        if(context == null) context = mApplicationContext;
        StatisticalLibPreference.setUserRefusedAuthorizeDataCollection(context, isUserRefused);
        // Refusing clears agreement, so these setters never leave both flags true.
        if(isUserRefused) setUserAgreeAuthorizeDataCollection(context, false);
    }

    @Override
    public boolean isUserRefusedAuthorizeDataCollection(Context context) {
        return StatisticalLibPreference.isUserRefusedAuthorizeDataCollection(context == null ? mApplicationContext : context);
    }

    @Override
    public PrivacyManager setPrivacyLevel(Context context, @Level int level) {
        if(mLevel == level) return this;
        mLevel = level;
        return this;
    }

    @Override
    public int getPrivacyLevel(Context context) {
        // EEA users always get AGREE_OR_REFUSED, whatever setPrivacyLevel stored.
        return isEEAUser(context == null ? mApplicationContext : context) ? Level.AGREE_OR_REFUSED : mLevel;
    }

    @Override
    public int getPrivacyVersion() {
        return mVersion;
    }

    @Override
    public PrivacyManager setPrivacyVersion(int version) {
        mVersion = version;
        return this;
    }

    @Override
    public String getPrivacyUrl() {
        return mPrivacyUrl;
    }

    @Override
    public PrivacyManager setPrivacyUrl(String url) {
        mPrivacyUrl = url;
        return this;
    }

    @Override
    public String getTermsOfUse() {
        return mTermsOfUse;
    }

    @Override
    public PrivacyManager setTermsOfUse(String url) {
        mTermsOfUse = url;
        return this;
    }

    @Override
    public int getIconRes() {
        return mIcon;
    }

    @Override
    public PrivacyManager setIconRes(int iconRes) {
        mIcon = iconRes;
        return this;
    }

    @Override
    public int getNameRes() {
        return mName;
    }

    @Override
    public PrivacyManager setNameRes(int nameRes) {
        mName = nameRes;
        return this;
    }

    @Override
    public boolean needShowPrivacyDialog(Context context) {
        // Calls init first, so old "dialog shown" flags are converted before the choice is read.
        init(context);
        // 若已经主动触发过拒绝协议或接受协议，则不再继续显示
        if(isUserRefusedAuthorizeDataCollection(context) || isUserAgreeAuthorizeDataCollection(context)) {
            return false;
        }
        return true;
    }

    @Override
    public void showPrivacyDialog(final Activity activity, final IPrivacyDialogListener iPrivacyDialogListener) {
    }

    @Override
    public void showPrivacyDialog(final Activity activity, final IPrivacyDialogListener iPrivacyDialogListener, final PrivacyStyleController iPrivacyStyleController) {
    }

    @Override
    public void showDescOfPrivacyDialog(final Activity activity, final IPrivacyDialogListener iPrivacyDialogListener) {
    }


    @Override
    public void showDescOfTermsDialog(final Activity activity, final IPrivacyDialogListener iPrivacyDialogListener) {
    }

    private void showDialog(Dialog dialog, final Activity activity, final IPrivacyDialogListener iPrivacyDialogListener) {
        // A finishing activity gets no dialog, and the listener receives NULL_PRIVACY at once.
        if(!activity.isFinishing()) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Reports AGREE_PRIVACY after agreement and NULL_PRIVACY when no choice was
                    // made. After a refusal, onDismissed is not called.
                    if (!PrivacyManager.getInstance().isUserRefusedAuthorizeDataCollection(activity)) {
                        if (PrivacyManager.getInstance().isUserAgreeAuthorizeDataCollection(activity)) {
                            if (iPrivacyDialogListener != null) {
                                iPrivacyDialogListener.onDismissed(getPrivacyLevel(mApplicationContext), Status.AGREE_PRIVACY);
                            }
                        } else {
                            if (iPrivacyDialogListener != null) {
                                iPrivacyDialogListener.onDismissed(getPrivacyLevel(mApplicationContext), Status.NULL_PRIVACY);
                            }
                        }
                    }
                }
            });
            dialog.show();
            // onShow fires only after show(), so listeners see it once the dialog is displayed.
            if(iPrivacyDialogListener != null) iPrivacyDialogListener.onShow();
        } else {
            if(iPrivacyDialogListener != null) {
                iPrivacyDialogListener.onDismissed(getPrivacyLevel(mApplicationContext), Status.NULL_PRIVACY);
            }
        }
    }
}
