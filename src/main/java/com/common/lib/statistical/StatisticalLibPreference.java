/*
 * Stores privacy state for the statistics library in a private SharedPreferences file. It records
 * whether the user is in the EEA, whether the GDPR and privacy dialogs were shown, and whether
 * data collection was agreed to or refused. Each method opens the file by SP_NAME and either reads
 * with a default or writes with apply, which updates memory at once and disk later. Consent keys
 * pass through getKey, which appends the current privacy version. Raising the version leaves
 * earlier answers unread, so both consent flags read false again.
 */
package com.common.lib.statistical;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.lib.statistical.privacy.PrivacyManager;

public class StatisticalLibPreference {

    public static final String SP_NAME ="_statistical_lib_preference";//标识库的SharedPreferences名称,不能修改
    //标识当前用户是否EEA或者GDPR
    public static final int IS_EEA_USER_VALUE_UNSET = 0x0;
    /**
     * EEA state is a three-valued int, so unset (0) stays distinct from an explicit no (2).
     * isEEAUser and notEEAUser both return false while it is unset.
     */
    public static final int IS_EEA_USER_VALUE_TRUE = 0x1;
    public static final int IS_EEA_USER_VALUE_FALSE = 0x2;
    public static final String IS_EEA_USER = "_is_eea_user";
    public static final String HAS_SHOWED_GDPR_DIALOG = "_has_showed_gdpr_dialog";//这个dialog GDPR
    public static final String HAS_SHOWED_PRIVACY_DIALOG = "_has_showed_privacy_dialog";//这个Dialog GDPR & CCPA
    public static final String USER_AGREE_AUTHORIZE_DATA_COLLECTION = "_user_agree_authorize_data_collection";
    public static final String USER_REFUSED_AUTHORIZE_DATA_COLLECTION = "_user_refused_authorize_data_collection";

    public static boolean hasShowedGDPRDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(HAS_SHOWED_GDPR_DIALOG, false);
    }

    public static void setHasShowedGDPRDialog(Context context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(HAS_SHOWED_GDPR_DIALOG, true).apply();
        setHasShowedPrivacyDialog(context);//GDPR 用户就认为,他弹过了
    }

    public static void setHasShowedGDPRDialog(Context context, boolean hasShowedGDPRDialog) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(HAS_SHOWED_GDPR_DIALOG, hasShowedGDPRDialog).apply();
        // Even when passed false, this still sets the privacy dialog flag to true.
        setHasShowedPrivacyDialog(context);//GDPR 用户就认为,他弹过了
    }

    public static boolean isEEAUser(Context context) {//当前是否是EEA用户
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getInt(IS_EEA_USER, IS_EEA_USER_VALUE_UNSET) == IS_EEA_USER_VALUE_TRUE;
    }

    public static boolean notEEAUser(Context context) {//当前是否不是EEA用户
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getInt(IS_EEA_USER, IS_EEA_USER_VALUE_UNSET) == IS_EEA_USER_VALUE_FALSE;
    }

    public static void setIsEEAUser(Context context, int isEEAUser) {//设置当前是否是EEA用户
        // Any int is stored unchecked; a value other than the three constants makes both isEEAUser
        // and notEEAUser false.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(IS_EEA_USER, isEEAUser).apply();
    }

    public static int getIsEEAUser(Context context) {//获取当前是否是EEA用户
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getInt(IS_EEA_USER, IS_EEA_USER_VALUE_UNSET);
    }

    public static boolean hasShowedPrivacyDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(HAS_SHOWED_PRIVACY_DIALOG, false);
    }


    public static void setHasShowedPrivacyDialog(Context context, boolean hasShowedPrivacyDialog) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(HAS_SHOWED_PRIVACY_DIALOG, hasShowedPrivacyDialog).apply();
    }

    public static void setHasShowedPrivacyDialog(Context context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(HAS_SHOWED_PRIVACY_DIALOG, true).apply();
    }

    public static boolean isUserAgreeAuthorizeDataCollection(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Reads under the versioned key, so the answer belongs to one privacy version; with
        // version 3 the key is _user_agree_authorize_data_collection_3.
        return sp.getBoolean(getKey(USER_AGREE_AUTHORIZE_DATA_COLLECTION), false);
    }

    public static void setUserAgreeAuthorizeDataCollection(Context context, boolean agreeAuthorizeDataCollection) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(getKey(USER_AGREE_AUTHORIZE_DATA_COLLECTION), agreeAuthorizeDataCollection).apply();
    }

    public static boolean isUserRefusedAuthorizeDataCollection(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Agree and refuse are separate keys and are not kept mutually exclusive here. Both can be
        // false, which means no answer has been stored for the current version.
        return sp.getBoolean(getKey(USER_REFUSED_AUTHORIZE_DATA_COLLECTION), false);
    }

    public static void setUserRefusedAuthorizeDataCollection(Context context, boolean isRefusedAuthorizeDataCollection) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(getKey(USER_REFUSED_AUTHORIZE_DATA_COLLECTION), isRefusedAuthorizeDataCollection).apply();
    }

    // 隐私协议版本大于0时,key 加上版本后缀
    public static String getKey(String key) {
        int version = PrivacyManager.getInstance().getPrivacyVersion();
        // A version of 0 or below uses the bare key, matching data written while no version is
        // set. Version 2 turns _user_refused_authorize_data_collection into
        // _user_refused_authorize_data_collection_2.
        if (version <= 0) {
            return key;
        } else {
            return key + "_" + version;
        }
    }

}
