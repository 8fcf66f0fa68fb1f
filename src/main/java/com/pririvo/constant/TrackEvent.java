/*
 * Holds the event names, property keys and property values used for analytics, and turns ad slot
 * resource ids and entry-source strings into the labels those events carry. Every field is a
 * static final String and every method is static, so there is no shared mutable state and no
 * required order of calls. Events reach StatisticalManager's singleton through the sendNewEvent
 * overloads, each of which first returns quietly on a null Context. getAdTypeNameFormat and
 * getAdNameFormat classify an R.string ad id by comparing it against fixed sets,
 * getResultFunctionType classifies a "from" string by exact match, and sendPermissionEvent gathers
 * accessibility and overlay state into a parameter map before handing it on.
 */
package com.pririvo.constant;

import android.content.Context;
import android.text.TextUtils;

import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.cleaner.utils.SystemUtils;
import com.common.lib.statistical.StatisticalManager;
import com.valrinor.filemanager.R;

import common.support.logging.util.LogMessageBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 维护全部统计数据
 */
public class TrackEvent {

    /**
     * The value of each constant, not the Java name, is the text that reaches the reporting call,
     * so a constant can be renamed freely, but editing its string changes the event name that is
     * recorded. A value can also differ from its constant's name, as with FIRST_OPEN holding
     * "first_open_time".
     */
    public static final String FILEACCESS_FIRSTSTART = "fileaccess_firststart";
    public static final String GUIDE_SKIP = "GUIDE_SKIP";
    public static final String NOTICE_UNINSTALL_CLICK = "notice_uninstall_click";
    public static final String NOTICE_UNINSTALL_SHOW = "notice_uninstall_show";

    public static final String FIRST_OPEN = "first_open_time";
    public static final String PERMISSION_FILEACCESS = "permission_fileaccess";
    public static final String permission_fileaccess_failed = "permission_fileaccess_failed";
    public static final String permission_fileaccess_successed = "permission_fileaccess_successed";
    public static final String uninstall_app = "uninstall_app";
    public static final String NOTICE_SHOW = "notice_show";
    public static final String NOTICE_UNINSTALL = "notice_uninstall";

    /**
     * Names ending in _pv and _click here sit beside key_ constants whose values are short words
     * such as "first". Event names and property keys share one namespace of plain strings, so
     * nothing stops a key being passed where an event id is expected.
     */
    public static final String start_pv = "start_pv";
    public static final String GUIDE_PV = "guide_pv";
    public static final String LAUNCH_PV = "launch_pv";
    public static final String MAIN_PV = "main_pv";
    public static final String key_start_pv = "first";
    public static final String install_app = "install_app";
    public static final String start_click = "start_click";
    public static final String user_activiy_24h = "user_activiy_24h";
    public static final String user_activiy_3day = "user_activiy_3day";
    public static final String user_activiy_7day = "user_activiy_7day";
    public static final String home_pv = "home_pv";

    public static final String home_resume = "home_resume";
    public static final String user_activiy_20min = "user_activiy_20min";
    public static final String me_pv = "me_pv";
    public static final String me_click = "me_click";
    public static final String key_security_click = "have_net";
    public static final String me_resume = "me_resume";

    public static final String clean_scanning_pv = "clean_scanning_pv";
    public static final String clean_scanresult_pv = "clean_scanresult_pv";
    public static final String clean_click = "clean_click";
    public static final String clean_confirm_click = "clean_confirm_click";
    /**
     * These three strings are short property names such as "cleansize", not event ids. They have
     * no effect until they are put into a parameter map beside an event such as clean_cleaning_pv.
     */
    public static final String key_count = "count";
    public static final String key_junk = "junk";
    public static final String key_clean_size = "cleansize";
    public static final String clean_cleaning_pv = "clean_cleaning_pv";

    public static final String boost_scanning_pv = "boost_scanning_pv";
    public static final String boost_scanresult_pv = "boost_scanresult_pv";
    public static final String key_boost = "boost";
    public static final String boost_click = "boost_click";
    public static final String boost_boosting_pv = "boost_boosting_pv";
    /**
     * key_button and value_from_button both hold "button". They are still separate constants, so
     * changing one string leaves the other as it was.
     */
    public static final String key_button = "button";

    public static final String saver_scanning_pv = "saver_scanning_pv";
    public static final String saver_scanresult_pv = "saver_scanresult_pv";
    /**
     * The value_from_ strings are short source labels such as "shortcut" or "notice". They are
     * unrelated to the FROM_ constants further down, which getResultFunctionType compares against,
     * so passing one of these there falls through to its later checks.
     */
    public static final String value_from_shortcut = "shortcut";
    public static final String value_from_notice = "notice";
    public static final String value_from_optimize = "optimize";
    public static final String value_from_noticebar = "noticebar";
    public static final String value_from_button = "button";
    public static final String key_switch = "switch";
    public static final String saver_click = "saver_click";
    public static final String value_from_guide = "guide";
    public static final String key_battery = "battery";
    public static final String saver_saving_pv = "saver_saving_pv";
    public static final String saver_confirm_click = "saver_confirm_click";

    public static final String cooler_scanning_pv = "cooler_scanning_pv";
    public static final String cooler_scanresult_pv = "cooler_scanresult_pv";
    public static final String cooler_saving_pv = "cooler_saving_pv";
    public static final String cooler_confirm_click = "cooler_confirm_click";
    public static final String cooler_click = "cooler_click";
    public static final String key_cpu = "cpu";

    public static final String security_scanning_pv = "security_scanning_pv";
    public static final String security_scanresult_pv = "security_scanresult_pv";
    public static final String security_click = "security_click";
    public static final String key_security = "security";
    public static final String security_suggestion_click = "security_suggestion_click";
    public static final String security_suggestion_show = "security_suggestion_show";
    public static final String security_virus_show = "security_virus_show";
    public static final String security_virusclean_click = "security_virusclean_click";
    public static final String security_resoving_pv = "security_resoving_pv";

    /**
     * Names built from a count and a period, such as "clean_3oneday" and "storage_30", follow no
     * common pattern. Look each string up here rather than building it from parts.
     */
    public static final String CLEAN_3_ONEDAY="clean_3oneday";
    public static final String BOOST_ONEDAY="boost_oneday";
    public static final String MEMORY_LOW="memory_low";

    public static final String STORAGE_30 = "storage_30";
    public static final String MEMORY_3_ONEDAY = "memory_3oneday";
    public static final String ANTI_VIRUS = "anti_virus";
    public static final String SCAN_VIRUS = "scan_virus";
    public static final String BATTERY_TIMES_5 = "battery_times_5";
    public static final String USE_CLICK = "use_click";

    /**
     * The _TIMES_ constants form a grid of the clean, boost, cpu, antivirus and battery features
     * against the counts 5, 10, 15, 20, 30, 40 and 50. Each string is the lowercase form of its
     * constant name, for example CPU_TIMES_20 is "cpu_times_20", and a new step kept to that
     * pattern stays consistent with the rest of the grid.
     */
    public static final String CLEAN_TIMES_5 = "clean_times_5";
    public static final String BOOST_TIMES_5 = "boost_times_5";
    public static final String CPU_TIMES_5 = "cpu_times_5";
    public static final String ANTIVIRUS_TIMES_5 = "antivirus_times_5";
    public static final String CLEAN_TIMES_10 = "clean_times_10";
    public static final String BOOST_TIMES_10 = "boost_times_10";
    public static final String CPU_TIMES_10 = "cpu_times_10";
    public static final String ANTIVIRUS_TIMES_10 = "antivirus_times_10";
    public static final String CLEAN_TIMES_15 = "clean_times_15";
    public static final String BOOST_TIMES_15 = "boost_times_15";
    public static final String CPU_TIMES_15 = "cpu_times_15";
    public static final String ANTIVIRUS_TIMES_15 = "antivirus_times_15";
    public static final String CLEAN_TIMES_20 = "clean_times_20";
    public static final String BOOST_TIMES_20 = "boost_times_20";
    public static final String CPU_TIMES_20 = "cpu_times_20";
    public static final String ANTIVIRUS_TIMES_20 = "antivirus_times_20";
    public static final String CLEAN_TIMES_30 = "clean_times_30";
    public static final String BOOST_TIMES_30 = "boost_times_30";
    public static final String CPU_TIMES_30 = "cpu_times_30";
    public static final String ANTIVIRUS_TIMES_30 = "antivirus_times_30";
    public static final String CLEAN_TIMES_40 = "clean_times_40";
    public static final String BOOST_TIMES_40 = "boost_times_40";
    public static final String CPU_TIMES_40 = "cpu_times_40";
    public static final String ANTIVIRUS_TIMES_40 = "antivirus_times_40";
    public static final String CLEAN_TIMES_50 = "clean_times_50";
    public static final String BOOST_TIMES_50 = "boost_times_50";
    public static final String CPU_TIMES_50 = "cpu_times_50";
    public static final String ANTIVIRUS_TIMES_50 = "antivirus_times_50";
    public static final String BATTERY_TIMES_10 = "battery_times_10";
    public static final String BATTERY_TIMES_15 = "battery_times_15";
    public static final String BATTERY_TIMES_20 = "battery_times_20";
    public static final String BATTERY_TIMES_30 = "battery_times_30";
    public static final String BATTERY_TIMES_40 = "battery_times_40";
    public static final String BATTERY_TIMES_50 = "battery_times_50";

    /**
     * The retention names cover the same seven counts as the _TIMES_ grid, for three-day and
     * seven-day windows, and again spell the constant name in lowercase, as in
     * RESULT_RETENTION_7DAYS_30 being "result_retention_7days_30".
     */
    public static final String RESULT_RETENTION_3DAYS_5 = "result_retention_3days_5";
    public static final String RESULT_RETENTION_3DAYS_10 = "result_retention_3days_10";
    public static final String RESULT_RETENTION_3DAYS_15 = "result_retention_3days_15";
    public static final String RESULT_RETENTION_3DAYS_20 = "result_retention_3days_20";
    public static final String RESULT_RETENTION_3DAYS_30 = "result_retention_3days_30";
    public static final String RESULT_RETENTION_3DAYS_40 = "result_retention_3days_40";
    public static final String RESULT_RETENTION_3DAYS_50 = "result_retention_3days_50";
    public static final String RESULT_RETENTION_7DAYS_5 = "result_retention_7days_5";
    public static final String RESULT_RETENTION_7DAYS_10 = "result_retention_7days_10";
    public static final String RESULT_RETENTION_7DAYS_15 = "result_retention_7days_15";
    public static final String RESULT_RETENTION_7DAYS_20 = "result_retention_7days_20";
    public static final String RESULT_RETENTION_7DAYS_30 = "result_retention_7days_30";
    public static final String RESULT_RETENTION_7DAYS_40 = "result_retention_7days_40";
    public static final String RESULT_RETENTION_7DAYS_50 = "result_retention_7days_50";

    // vip
    public static final String vip_click = "vip_click";

    public static final String vip_pv = "vip_pv";
    /**
     * key_case holds "case" and is a property name, unlike the vip_ entries on either side, which
     * are event names.
     */
    public static final String key_case = "case";
    public static final String vip_ondestroy = "vip_ondestroy";

    // setting
    public static final String setting_pv = "setting_pv";
    /**
     * Each screen here has one pair of names, ending in _pv and _ondestroy, apart from the rate
     * pair, which ends in _show and "_ondestory" as spelled. The string must be kept exactly as
     * written for the event to match what is already being recorded.
     */
    public static final String rate_show = "rate_show";
    public static final String rate_ondestory = "rate_ondestory";
    public static final String setting_chargingimprover_pv ="setting_chargingimprover_pv";
    public static final String setting_chargingimprover_ondestroy = "setting_chargingimprover_ondestroy";
    public static final String setting_notification_pv = "setting_notification_pv";
    public static final String setting_notification_ondestroy = "setting_notification_ondestroy";


    // notice
    public static final String notice_cleanjunk = "notice_cleanjunk";
    public static final String notice_boost = "notice_boost";
    public static final String notice_cpucooler = "notice_cpucooler";
    public static final String notice_security = "notice_security";
    public static final String notice_saver = "notice_saver";
    /**
     * Each of the five features (cleanjunk, boost, cpucooler, saver, security) has a bare notice_
     * name, a _show name and a _click name. Adding a feature means adding all three to keep the
     * sets parallel.
     */
    public static final String notice_cleanjunk_show = "notice_cleanjunk_show";
    public static final String notice_boost_show = "notice_boost_show";
    public static final String notice_cpucooler_show = "notice_cpucooler_show";
    public static final String notice_saver_show = "notice_saver_show";
    public static final String notice_security_show = "notice_security_show";


    public static final String notice_cleanjunk_click = "notice_cleanjunk_click";
    public static final String notice_boost_click = "notice_boost_click";
    public static final String notice_cpucooler_click = "notice_cpucooler_click";
    public static final String notice_security_click = "notice_security_click";
    public static final String notice_saver_click = "notice_saver_click";

    public static final String security_resove_click = "security_suggestion_click";
    public static final String security_riskview_click = "security_riskview_click";


    /**
     * The value of value_from_exitdialog is "exit_guide", which does not repeat its constant name,
     * so searching for the name will not find where the recorded string came from.
     */
    public static final String value_from_exitdialog = "exit_guide";
    public static final String value_from_pageguide = "pageguide";
    public static final String value_from_result = "result";


    // 结果页埋点
    public static final String result_page ="result_page";
    public static final String result_page_click ="result_page_click";

    public static final String pageguide_security_click = "pageguide_security_click";
    public static final String pageguide_security = "pageguide_security";
    public static final String applocker_intro_pv = "applocker_intro_pv";
    public static final String applocker_cfpw_pv = "applocker_cfpw_pv";
    public static final String applocker_setpw_pv = "applocker_setpw_pv";
    public static final String applocker_list_pv = "applocker_list_pv";
    public static final String applocker_click = "applocker_click";
    public static final String pageguide_applocker = "pageguide_applocker";
    public static final String pageguide_applocker_click = "pageguide_applocker_click";

    /**
     * These three names belong to the purchase dialog flow and are separate from vip_click and
     * vip_pv above, so the page and the dialog can be counted apart.
     */
    public static final String vip_dialog_show = "vip_dialog_show";
    public static final String vip_dialog_click = "vip_dialog_click";
    public static final String vip_purchase_click = "vip_purchase_click";

    /**
     * The FROM_ strings are the exact inputs getResultFunctionType knows. It compares with equals,
     * so case or spacing differences in a caller's string fall through to its empty-string result.
     */
    public static final String FROM_IN_APP ="from_in_app";
    public static final String FROM_OUT_APP ="from_out_app";
    public static final String FROM_NOTIFICATION_CLEAN ="from_notification_clean";
    public static final String FROM_NOTIFICATION_BOOSTER ="from_notification_booster";
    public static final String FROM_NOTIFICATION_CPU ="from_notification_cpu";
    public static final String FROM_NOTIFICATION_SAVER ="from_notification_saver";
    public static final String FROM_TOOL_CLEAN ="from_tool_clean";
    public static final String FROM_TOOL_BOOST ="from_tool_boost";
    public static final String FROM_TOOL_CPU ="from_tool_cpu";
    public static final String FROM_TOOL_SAVER ="from_tool_saver";
    public static final String FROM_TOOL_SECURITY ="from_tool_security";

    /**
     * No POP_FROM_ value is compared directly in getResultFunctionType, so the result for one of
     * them depends on CleanToolUtils.isFromOutApp and, failing that, is the empty string.
     */
    public static final String POP_FROM_CLEAN ="pop_from_clean";
    public static final String POP_FROM_BOOST ="pop_from_boost";
    public static final String POP_FROM_CPU ="pop_from_cpu";
    public static final String POP_FROM_SECURITY ="pop_from_security";
    public static final String POP_FROM_SAVER ="pop_from_saver";
    public static final String POP_FROM_CHARGE ="pop_from_charge";
    public static final String POP_FROM_UNINSTALL ="pop_from_uninstall";

    public static final String SPLASH_PV ="splash_pv";
    /**
     * HOME is "home", which getResultFunctionType maps to "tab_todo".
     */
    public static final String HOME ="home";
    /**
     * FROM_EXIT_APP is returned unchanged by getResultFunctionType, while the five
     * feature-specific exit sources after it all collapse to the single label "exit".
     */
    public static final String FROM_EXIT_APP ="from_exit_app";
    public static final String FROM_EXIT_APP_CLEAN ="from_exit_app_clean";
    public static final String FROM_EXIT_APP_BOOST ="from_exit_app_boost";
    public static final String FROM_EXIT_APP_CPU ="from_exit_app_cpu";
    public static final String FROM_EXIT_APP_SAVER ="from_exit_app_saver";
    public static final String FROM_EXIT_APP_SECURITY ="from_exit_app_security";

    /**
     * ad_interstitial and ad_native are the prefixes getAdTypeNameFormat passes as its first
     * argument. The step names after each prefix (request, loaded, show, click, logging) are
     * ready-made strings and are not produced by that method.
     */
    public static final String ad_interstitial ="ad_interstitial";
    public static final String ad_interstitial_request ="ad_interstitial_request";
    public static final String ad_interstitial_loaded ="ad_interstitial_loaded";
    public static final String ad_interstitial_show ="ad_interstitial_show";
    public static final String ad_interstitial_click ="ad_interstitial_click";
    public static final String ad_interstitial_logging ="ad_interstitial_logging";

    public static final String ad_native ="ad_native";
    public static final String ad_native_request ="ad_native_request";
    public static final String ad_native_loaded ="ad_native_loaded";
    public static final String ad_native_show ="ad_native_show";
    public static final String ad_native_click ="ad_native_click";
    public static final String ad_native_logging ="ad_native_logging";

    /**
     * The intro and use names pair with their _show, _open and _click variants, so each battery
     * optimisation screen is counted at display and at action.
     */
    public static final String batteryoptimize_intro ="batteryoptimize_intro";
    public static final String batteryoptimize_use ="batteryoptimize_use";
    public static final String batteryoptimize_intro_show ="batteryoptimize_intro_show";
    public static final String batteryoptimize_intro_open ="batteryoptimize_intro_open";
    public static final String batteryoptimize_use_show ="batteryoptimize_use_show";
    public static final String batteryoptimize_use_click ="batteryoptimize_use_click";

    /**
     * 结果页广告类型统一处理，事件名不变
     */
    public static String getAdTypeNameFormat(int stringRes, String event) {
        // Starts empty, but an unmatched id never reaches the builder call; that case returns ""
        // directly in the final else.
        String adType = "";
        // The native set pairs HtestA and New ids for the five result pages and adds
        // FM_HomePage_New, which has no HtestA twin. A switch would need R.string values to be
        // compile-time constants, and this if-chain has no such requirement.
        if (stringRes == R.string.FM_Clean_Result_Native_HtestA
                || stringRes == R.string.FM_Clean_Result_Native_New
                || stringRes == R.string.FM_Boost_Result_Native_HtestA
                || stringRes == R.string.FM_Boost_Result_Native_New
                || stringRes == R.string.FM_CPU_Result_Native_HtestA
                || stringRes == R.string.FM_CPU_Result_Native_New
                || stringRes == R.string.FM_Security_Result_Native_HtestA
                || stringRes == R.string.FM_Security_Result_Native_New
                || stringRes == R.string.FM_Saver_Result_Native_HtestA
                || stringRes == R.string.FM_Saver_Result_Native_New
                || stringRes == R.string.FM_HomePage_New
        ) {
            // Any id in the native set gets the same prefix whatever page it belongs to; the page
            // name comes from getAdNameFormat instead.
            adType = ad_native;
        } else if (stringRes == R.string.FM_Clean_Result_Interstitial_HtestA
                || stringRes == R.string.FM_Clean_Result_Interstitial_New
                || stringRes == R.string.FM_Boost_Result_Interstitial_HtestA
                || stringRes == R.string.FM_Boost_Result_Interstitial_New
                || stringRes == R.string.FM_CPU_Result_Interstitial_HtestA
                || stringRes == R.string.FM_CPU_Result_Interstitial_New
                || stringRes == R.string.FM_Security_Result_Interstitial_HtestA
                || stringRes == R.string.FM_Security_Result_Interstitial_New
                || stringRes == R.string.FM_Saver_Result_Interstitial_HtestA
                || stringRes == R.string.FM_Saver_Result_Interstitial_New
                || stringRes == R.string.FM_GuidePage_1st_HtestA
                || stringRes == R.string.FM_GuidePage_1st_New
                || stringRes == R.string.FM_GuidePage_2nd_HtestA
                || stringRes == R.string.FM_GuidePage_2st_New
                || stringRes == R.string.FM_StartPage_HtestA
                || stringRes == R.string.FM_StartPage_New
        ) {
            // Guide-page and start-page ids are classed as interstitial here beside the
            // result-page interstitials, so all of them share the ad_interstitial prefix. For
            // example, FM_StartPage_New with event "show" leads to
            // LogMessageBuilder.build("ad_interstitial", "show").
            adType = ad_interstitial;
        } else {
            // An id in neither set returns the empty string and skips the builder. A caller that
            // reports the result as an event name should check for "" first.
            return "";
        }
        return LogMessageBuilder.build(adType, event);
    }

    /**
     * 广告位名称格式化
     */
    public static String getAdNameFormat(int stringRes) {
        // Each known slot is matched as an HtestA/New pair, so both variants report under one
        // name; for example FM_CPU_Result_Native_HtestA and FM_CPU_Result_Native_New both give
        // "cooler_native", matching the cooler_ event prefix used for the CPU feature.
        String adName = "";
        if (stringRes == R.string.FM_Clean_Result_Native_HtestA
                || stringRes == R.string.FM_Clean_Result_Native_New) {
            adName = "clean_native";
        } else if (stringRes == R.string.FM_Boost_Result_Native_HtestA
                || stringRes == R.string.FM_Boost_Result_Native_New) {
            adName = "boost_native";
        } else if (stringRes == R.string.FM_CPU_Result_Native_HtestA
                || stringRes == R.string.FM_CPU_Result_Native_New) {
            adName = "cooler_native";
        } else if (stringRes == R.string.FM_Security_Result_Native_HtestA
                || stringRes == R.string.FM_Security_Result_Native_New) {
            adName = "security_native";
        } else if (stringRes == R.string.FM_Saver_Result_Native_HtestA
                || stringRes == R.string.FM_Saver_Result_Native_New) {
            adName = "saver_native";
        } else if (stringRes == R.string.FM_Clean_Result_Interstitial_HtestA
                || stringRes == R.string.FM_Clean_Result_Interstitial_New) {
            adName = "clean_interstitial";
        } else if (stringRes == R.string.FM_Boost_Result_Interstitial_HtestA
                || stringRes == R.string.FM_Boost_Result_Interstitial_New) {
            adName = "boost_interstitial";
        } else if (stringRes == R.string.FM_CPU_Result_Interstitial_HtestA
                || stringRes == R.string.FM_CPU_Result_Interstitial_New) {
            adName = "cooler_interstitial";
        } else if (stringRes == R.string.FM_Security_Result_Interstitial_HtestA
                || stringRes == R.string.FM_Security_Result_Interstitial_New) {
            adName = "security_interstitial";
        } else if (stringRes == R.string.FM_Saver_Result_Interstitial_HtestA
                || stringRes == R.string.FM_Saver_Result_Interstitial_New) {
            adName = "saver_interstitial";
        } else if (stringRes == R.string.FM_GuidePage_1st_HtestA
                || stringRes == R.string.FM_GuidePage_1st_New) {
            // The first guide slot's name ends in "_interstitial" but the second's on the next
            // branch, "first_open_2nd", does not. Both strings are returned exactly as written.
            adName = "first_open_1st_interstitial";
        } else if (stringRes == R.string.FM_GuidePage_2nd_HtestA
                || stringRes == R.string.FM_GuidePage_2st_New) {
            adName = "first_open_2nd";
        } else if (stringRes == R.string.FM_StartPage_HtestA
                || stringRes == R.string.FM_StartPage_New) {
            adName = "app_open_interstitial";
        } else if (stringRes == R.string.FM_HomePage_New) {
            // The home page slot matches only FM_HomePage_New. Any id not listed in a branch
            // leaves adName as "" and that is returned.
            adName = "homepage_native";
        }
        return adName;
    }

    /**
     * 根据来源返回结果页类型
     */
    public static String getResultFunctionType(String from) {
        // Order matters: the exact FROM_OUT_APP match comes first, so "from_out_app" yields
        // "outapp_result" even if CleanToolUtils.isFromOutApp would also accept it and yield
        // "outapp".
        if (FROM_OUT_APP.equals(from)) {
            return "outapp_result";
        } else if (CleanToolUtils.isFromOutApp(from)) {
            return "outapp";
        } else if (HOME.equals(from)) {
            return "tab_todo";
        } else if (FROM_IN_APP.equals(from)) {
            return "inapp_result";
        } else if (FROM_TOOL_BOOST.equals(from)
                || FROM_TOOL_CLEAN.equals(from)
                || FROM_TOOL_CPU.equals(from)
                || FROM_TOOL_SAVER.equals(from)
                || FROM_TOOL_SECURITY.equals(from)) {
            return "tab_tools";
        } else if (FROM_EXIT_APP.equals(from)) {
            // Returns the input constant itself, "from_exit_app", while the feature-specific exit
            // variants checked next are grouped as "exit". For example FROM_EXIT_APP_CPU gives
            // "exit", not "from_exit_app".
            return FROM_EXIT_APP;
        } else if (FROM_EXIT_APP_CLEAN.equals(from)
                || FROM_EXIT_APP_BOOST.equals(from)
                || FROM_EXIT_APP_CPU.equals(from)
                || FROM_EXIT_APP_SAVER.equals(from)
                || FROM_EXIT_APP_SECURITY.equals(from)) {
            return "exit";
        } else {
            // Any other source, including the value_from_ strings and POP_FROM_ values that
            // isFromOutApp does not accept, yields the empty string.
            return "";
        }
    }

    /**
     * 从哪进入结果页
     */
    public static String getResultFunctionFrom(String from) {
        // The source is returned unchanged, null included. It takes no part in classification;
        // getResultFunctionType does that.
        return from;
    }

    public static void sendEvent(Context context, String eventId) {
    }

    /**
     * 统计埋点
     */
    public static void sendNewEvent(Context context, String eventId) {
        // A null Context ends the call before StatisticalManager is touched. The second argument
        // to sendAllEvent is fixed at false for every event sent this way.
        if (context == null)return;
        StatisticalManager.getInstance().sendAllEvent(context, false, eventId);
    }

    public static void sendEvent(Context context, String eventId, String property, String propertyValus) {
        if (context == null)return;
        Map<String , String> paramMaps = new HashMap<>();
        paramMaps.put(property, propertyValus);
    }

    /**
     * 带参数的统计埋点
     */
    public static void sendNewEvent(Context context, String eventId, Map<String , String> paramMaps) {
        // The caller's map is passed straight to sendAllEvent without a copy being made here, so
        // changes the caller makes to it afterwards are not guarded against by this method.
        if (context == null)return;
        StatisticalManager.getInstance().sendAllEvent(context, false, eventId, paramMaps);
    }

    public static void sendEvent(Context context,
                                 String eventId,
                                 String keyOne,
                                 String valueOne,
                                 String keyTwo,
                                 String valueTwo,
                                 String keyThree,
                                 String valueThree,
                                 String keyFour,
                                 String valueFour,
                                 String keyFive,
                                 String valueFive) {
        if (context == null)return;
        Map<String , String> paramMaps = new HashMap<>();
        paramMaps.put(keyOne, valueOne);
        paramMaps.put(keyTwo, valueTwo);
        paramMaps.put(keyThree, valueThree);
        paramMaps.put(keyFour, valueFour);
        paramMaps.put(keyFive, valueFive);
    }

    public static void sendSensitivityEvent(Context context, String eventId) {
    }

    public static void sendSensitivityEvent(Context context, String eventId,
                                            String keyOne,
                                            String valueOne) {
        if (context == null)return;
        Map<String , String> paramMaps = new HashMap<>();
        paramMaps.put(keyOne, valueOne);
    }

    public static void sendSensitivityEvent(Context context, String eventId,
                                            Map<String , String> paramMaps) {
    }

    /**
     * 悬浮窗、无障碍权限统计
     */
    public static void sendPermissionEvent(Context context, String from, String eventID) {
        // The null Context check comes before the string checks, so no SystemUtils query runs
        // without a Context.
        if (context == null) {
            return;
        }
        // TextUtils.isEmpty is true for both null and "", so a missing source or event id ends the
        // call before any map is built.
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(eventID)) {
            return;
        }
        // The map always has three entries: the caller's source under "from" and the results of
        // the two SystemUtils checks under "ability" and "overlay". String.valueOf is used because
        // the map holds String values only.
        Map<String, String> args = new HashMap<>();
        args.put("from", from);
        args.put("ability", String.valueOf(SystemUtils.isAccessibilitySettingsOn(context)));
        args.put("overlay", String.valueOf(SystemUtils.isOverlayOn(context)));
        // The assembled map is handed to the sendSensitivityEvent overload that takes a Map, not
        // to sendNewEvent.
        TrackEvent.sendSensitivityEvent(context, eventID, args);
    }

    public static void sendSensitivityEvent(Context context, String eventId, String keyOne,
                                            String valueOne, String keyTwo, String valueTwo, String keyThree,
                                            String valueThree, String keyFour, String valueFour, String keyFive,
                                            String valueFive) {
        if (context == null)return;
        Map<String , String> paramMaps = new HashMap<>();
        paramMaps.put(keyOne, valueOne);
        paramMaps.put(keyTwo, valueTwo);
        paramMaps.put(keyThree, valueThree);
        paramMaps.put(keyFour, valueFour);
        paramMaps.put(keyFive, valueFive);
    }

}
