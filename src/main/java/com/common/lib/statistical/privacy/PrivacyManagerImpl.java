/*
 * Decides whether analytics may be sent under a consent model, and shows the consent and policy
 * dialogs. init should run first: it turns older dialog-shown flags into agree or refuse records,
 * keeps the application context and works out once whether the user counts as EEA, from
 * preferences or else from the default locale. EEA users are always held to the must-choose level,
 * while others use the configured level. Agree and refuse records are kept exclusive of each
 * other, and each dialog reports the stored choice to its listener when it closes.
 */
package com.common.lib.statistical.privacy;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.statistical.StatisticalLibPreference;
import com.valrinor.filemanager.R;

import java.util.Locale;

/**
 * 直连的隐私协议管理
 */
public class PrivacyManagerImpl extends PrivacyManager {

    /**
     * Two-letter country codes between commas; since each code is two letters, a two-letter
     * country matches String.contains only when it is listed.
     */
    public static final String EEA_LIST = "AT,BE,BG,CY,HR,CZ,DK,EE,FI,FR,DE,GR,HU,IE,IT,LV,LT,LU,MT,NL,PL,PT,RO,SK,SI,ES,SE,CH,GB,IS,LI,NO";
    public Context mApplicationContext;
    /**
     * Applies only to non-EEA users; EEA users get AGREE_OR_REFUSED whatever this holds.
     */
    public int mLevel = Level.DEFAULT_AGREE;
    /**
     * Makes init run its migration once per instance.
     */
    public boolean mIsInited = false;
    /**
     * -1 until setPrivacyVersion is called; it is only stored and returned.
     */
    public int mVersion = -1;
    /**
     * Null until isEEAUser first resolves it, then cached for the life of the instance.
     */
    public Boolean mIsEEAUser; // 是否为欧洲统计的使用者
    public String mPrivacyUrl;
    public String mTermsOfUse;
    /**
     * 0 for mIcon or mName means unset, and the dialog then leaves that view empty.
     */
    public int mIcon;
    public int mName;

    @Override
    public PrivacyManager init(Context context) {
        // Later calls, including those from needShowPrivacyDialog, return at once, so a context
        // passed later does not replace mApplicationContext.
        if(mIsInited) return this;
        mIsInited = true;

        // 若已经显示过 隐私策略
        if (StatisticalLibPreference.hasShowedGDPRDialog(context) || StatisticalLibPreference.hasShowedPrivacyDialog(context)) {
            // A past dialog with no stored refusal counts as agreement; the record is written
            // through PrivacyManager.getInstance() rather than this object.
            if(StatisticalLibPreference.isUserRefusedAuthorizeDataCollection(context)) {
                PrivacyManager.getInstance().setUserRefusedAuthorizeDataCollection(context, true);
            } else {
                PrivacyManager.getInstance().setUserAgreeAuthorizeDataCollection(context, true);
            }
            // Clearing both flags keeps this migration from running again on a later start.
            StatisticalLibPreference.setHasShowedGDPRDialog(context, false);
            StatisticalLibPreference.setHasShowedPrivacyDialog(context, false);
        }


        // Only an application context is kept, so no Activity is held by this object.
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
        // A null context falls back to mApplicationContext, which is itself null before init.
        if(context == null) context = mApplicationContext;

        // Once resolved, the answer stays fixed for this instance even if the locale changes.
        if(mIsEEAUser != null) return mIsEEAUser;

        // 0：未记录，1：欧洲用户，2：非欧洲用户
        final int isUser = StatisticalLibPreference.getIsEEAUser(context);
        // The first run decides from the locale's country and stores the result, so later runs
        // read the stored value instead.
        if(isUser == StatisticalLibPreference.IS_EEA_USER_VALUE_UNSET) {
            String country = Locale.getDefault().getCountry();
            // A locale without a country is not taken as EEA.
            if (!TextUtils.isEmpty(country) && EEA_LIST.contains(country)) {
                StatisticalLibPreference.setIsEEAUser(context, StatisticalLibPreference.IS_EEA_USER_VALUE_TRUE);
                mIsEEAUser = true;
            } else {
                StatisticalLibPreference.setIsEEAUser(context, StatisticalLibPreference.IS_EEA_USER_VALUE_FALSE);
                mIsEEAUser = false;
            }
        } else {
            // Any stored value other than TRUE counts as non-EEA.
            mIsEEAUser = isUser == StatisticalLibPreference.IS_EEA_USER_VALUE_TRUE;
        }

        return mIsEEAUser;
    }


    @Override
    public boolean canSendEvent(Context context, boolean willCheckPrivacy) {
        if(context == null) context = mApplicationContext;
        if(!willCheckPrivacy) return true;
        // At the must-choose level only an explicit agreement allows sending. Example: an EEA user
        // who has not answered gets false, while a non-EEA user at DEFAULT_AGREE who has not
        // answered gets true.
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
        // Agreeing clears refusal; the nested call passes false, so it makes no call back and the
        // recursion stops after one step.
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
        // Refusing clears agreement in the same way; passing false changes only the refusal
        // record.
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
        // May resolve and store the EEA status on first use.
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
        // init runs first so that older dialog-shown flags are turned into records before they are
        // read.
        init(context);
        // 若已经主动触发过拒绝协议或接受协议，则不再继续显示
        if(isUserRefusedAuthorizeDataCollection(context) || isUserAgreeAuthorizeDataCollection(context)) {
            // Either record stops the dialog from showing, whatever the privacy level.
            return false;
        }
        return true;
    }

    @Override
    public void showPrivacyDialog(final Activity activity, final IPrivacyDialogListener iPrivacyDialogListener) {
        showPrivacyDialog(activity, iPrivacyDialogListener, new PrivacyStyleControllerAdapter());
    }

    /**
     * Icon, name, the privacy text with its two links and an agree button; users who must choose
     * also get a refuse button and cannot cancel the dialog.
     */
    @Override
    public void showPrivacyDialog(final Activity activity, final IPrivacyDialogListener iPrivacyDialogListener, final PrivacyStyleController iPrivacyStyleController) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout bg = new LinearLayout(activity);
        bg.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at density 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        bg.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(activity);
        if (mIcon != 0) icon.setImageResource(mIcon);
        TextView name = new TextView(activity);
        if (mName != 0) name.setText(mName);
        TextView info = new TextView(activity);
        // The string resource is filled with both URLs and read as HTML; LinkMovementMethod makes
        // its links clickable.
        info.setText(Html.fromHtml(activity.getString(R.string.lib_privacy_info, mPrivacyUrl, mTermsOfUse)));
        info.setMovementMethod(LinkMovementMethod.getInstance());
        // Colour strings from the style controller; a null or empty value keeps the default
        // colour.
        if (iPrivacyStyleController != null) {
            if (!TextUtils.isEmpty(iPrivacyStyleController.getPrivacyTextColor())) {
                info.setTextColor(Color.parseColor(iPrivacyStyleController.getPrivacyTextColor()));
            }
            if (!TextUtils.isEmpty(iPrivacyStyleController.getPrivacyTextURLColor())) {
                info.setLinkTextColor(Color.parseColor(iPrivacyStyleController.getPrivacyTextURLColor()));
            }
        }
        Button action = new Button(activity);
        action.setText(R.string.lib_privacy_agree);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener reads this record to report AGREE_PRIVACY.
                setUserAgreeAuthorizeDataCollection(activity, true);
                dialog.dismiss();
            }
        });
        bg.addView(icon);
        bg.addView(name);
        bg.addView(info);
        bg.addView(action);
        // EEA users always reach this branch, because getPrivacyLevel raises them to
        // AGREE_OR_REFUSED.
        boolean mustChoose = getPrivacyLevel(activity) >= Level.AGREE_OR_REFUSED;
        if (mustChoose) {
            Button refuse = new Button(activity);
            refuse.setText(R.string.lib_privacy_refuse);
            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setUserRefusedAuthorizeDataCollection(activity, true);
                    dialog.dismiss();
                }
            });
            bg.addView(refuse);
        }
        // When the user must choose, the dialog cannot be cancelled, so it closes only through
        // agree or refuse.
        dialog.setCancelable(!mustChoose);
        // Style hooks run after the defaults are set, so they can override them; the refuse button
        // gets no hook.
        if (iPrivacyStyleController != null) {
            iPrivacyStyleController.onControllerBg(bg);
            iPrivacyStyleController.onControllerIcon(icon);
            iPrivacyStyleController.onControllerName(name);
            iPrivacyStyleController.onControllerPrivacyInfo(info);
            iPrivacyStyleController.onControllerAction(action);
        }
        dialog.setContentView(bg);
        showDialog(dialog, activity, iPrivacyDialogListener);
    }

    @Override
    public void showDescOfPrivacyDialog(final Activity activity, final IPrivacyDialogListener iPrivacyDialogListener) {
        showDialog(getWebDialog(activity, mPrivacyUrl), activity, iPrivacyDialogListener);
    }


    @Override
    public void showDescOfTermsDialog(final Activity activity, final IPrivacyDialogListener iPrivacyDialogListener) {
        showDialog(getWebDialog(activity, mTermsOfUse), activity, iPrivacyDialogListener);
    }

    /**
     * A dialog showing the page at url.
     */
    private Dialog getWebDialog(Activity activity, String url) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(activity);
        webView.loadUrl(url);
        dialog.setContentView(webView);
        return dialog;
    }

    private void showDialog(Dialog dialog, final Activity activity, final IPrivacyDialogListener iPrivacyDialogListener) {
        // A finishing activity gets no dialog, and the listener is told NULL_PRIVACY at once, with
        // no onShow call.
        if(!activity.isFinishing()) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Reports AGREE_PRIVACY after agreement, REFUSED_PRIVACY after a refusal and
                    // NULL_PRIVACY when no choice was made.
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
                    } else if (iPrivacyDialogListener != null) {
                        iPrivacyDialogListener.onDismissed(getPrivacyLevel(mApplicationContext), Status.REFUSED_PRIVACY);
                    }
                }
            });
            dialog.show();
            if(iPrivacyDialogListener != null) iPrivacyDialogListener.onShow();
        } else {
            if(iPrivacyDialogListener != null) {
                iPrivacyDialogListener.onDismissed(getPrivacyLevel(mApplicationContext), Status.NULL_PRIVACY);
            }
        }
    }
}
