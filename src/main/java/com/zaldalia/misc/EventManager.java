/*
 * Sends named analytics events through StatisticalManager, always passing the application instance
 * and the fixed value Integer.MAX_VALUE alongside the event name. Every helper funnels into one of
 * the two logEvent overloads: one sends just the name, the other also sends a map of string
 * properties. The nested classes group event-name constants and matching helpers by area: app
 * launch, the home page and its categories, and file management. Only the app-open helper reads
 * device state, the current network type, before sending.
 */
package com.zaldalia.misc;

import com.pririvo.mvp.ui.hiboard.utils.NetWorkUtil;
import com.common.lib.statistical.StatisticalManager;
import com.valrinor.filemanager.DocumentsApplication;

import java.util.HashMap;
import java.util.Map;

public class EventManager {

    /**
     * Used by every helper that sends no properties; these helpers keep no state, so repeated
     * calls send repeated events.
     */
    public static void logEvent(String eventName) {
        StatisticalManager.getInstance().sendEvent(DocumentsApplication.getInstance(), Integer.MAX_VALUE, eventName);
    }

    /**
     * Helpers build a fresh HashMap for each call, so no map is shared between events.
     */
    public static void logEvent(String eventName, Map<String, String> params) {
        StatisticalManager.getInstance().sendEvent(DocumentsApplication.getInstance(),Integer.MAX_VALUE, eventName, params);
    }

    public static class BaseEvent {

        //base event
        public static final String EVENT_NAME_FIRST_OPEN = "first_open";
        public static final String EVENT_NAME_APP_OPEN = "app_open";

        public static void logFirstOpen() {
            logEvent(EVENT_NAME_FIRST_OPEN);
        }

        /**
         * The property map is filled by checking the network type against three NetWorkUtil
         * constants.
         */
        public static void logAppOpen() {
            Map<String, String> props = new HashMap<>();
            int netWorkType = NetWorkUtil.getNetType(DocumentsApplication.getInstance());
            // If the type matches none of the three constants, the map stays empty and app_open is
            // still sent, just without a network_status key.
            if (netWorkType == NetWorkUtil.NET_NONE) {
                props.put("network_status", "no_connect");
            } else if (netWorkType == NetWorkUtil.NET_WIFI) {
                props.put("network_status", "wifi");
            } else if (netWorkType ==NetWorkUtil.NET_MOBILE) {
                props.put("network_status", "mobile data");
            }
            logEvent(EVENT_NAME_APP_OPEN, props);
        }
    }

    public static class HomeEvent {
        //home page pv
        public static final String EVENT_NAME_MAIN_PAGE_PV = "main_page_pv";
        //home page click clean
        public static final String EVENT_NAME_MAIN_PAGE_CLICK_CLEAN = "main_page_click_clean";
        //home page click boost
        public static final String EVENT_NAME_MAIN_PAGE_CLICK_BOOST = "main_page_click_boost";
        //category pv
        public static final String EVENT_NAME_CATEGORY_PV_ZIP = "category_pv_zip";
        public static final String EVENT_NAME_CATEGORY_PV_INSTALL = "category_pv_install";
        public static final String EVENT_NAME_CATEGORY_PV_IMAGES = "category_pv_images";
        public static final String EVENT_NAME_CATEGORY_PV_AUDIO = "category_pv_audio";
        public static final String EVENT_NAME_CATEGORY_PV_VIDEO = "category_pv_video";
        public static final String EVENT_NAME_CATEGORY_PV_DOCUMENTS = "category_pv_documents";
        public static final String EVENT_NAME_CATEGORY_PV_DOWNLOAD = "category_pv_download";
        public static final String EVENT_NAME_CATEGORY_PV_PROCESS = "category_pv_process";
        public static final String EVENT_NAME_CATEGORY_PV_CAST = "category_pv_cast";

        /**
         * Its value is always "true" or "false", produced by String.valueOf on the boolean
         * argument.
         */
        public static final String KEY_LOAD_SUCCESS = "load_success";

        public static void logMainPagePv() {
            logEvent(EVENT_NAME_MAIN_PAGE_PV);
        }

        public static void logMainPageClickClean() {
            logEvent(EVENT_NAME_MAIN_PAGE_CLICK_CLEAN);
        }

        public static void logMainPageClickBoost() {
            logEvent(EVENT_NAME_MAIN_PAGE_CLICK_BOOST);
        }

        public static void logCategoryPvZip() {
            logEvent(EVENT_NAME_CATEGORY_PV_ZIP);
        }

        /**
         * For example, logCategoryPvInstall(false) sends category_pv_install with the single
         * property load_success set to "false".
         */
        public static void logCategoryPvInstall(boolean isSuccess) {
            Map<String, String> props = new HashMap<>();
            props.put(KEY_LOAD_SUCCESS, String.valueOf(isSuccess));
            logEvent(EVENT_NAME_CATEGORY_PV_INSTALL, props);
        }

        public static void logCategoryPvImages() {
            logEvent(EVENT_NAME_CATEGORY_PV_IMAGES);
        }

        public static void logCategoryPvAudio() {
            logEvent(EVENT_NAME_CATEGORY_PV_AUDIO);
        }

        public static void logCategoryPvVideo() {
            logEvent(EVENT_NAME_CATEGORY_PV_VIDEO);
        }

        public static void logCategoryPvDocuments() {
            logEvent(EVENT_NAME_CATEGORY_PV_DOCUMENTS);
        }

        public static void logCategoryPvDownload() {
            logEvent(EVENT_NAME_CATEGORY_PV_DOWNLOAD);
        }

        /**
         * Has the same shape as the install helper; only the event name differs, and the boolean
         * again becomes the load_success string.
         */
        public static void logCategoryPvProcess(boolean isSuccess) {
            Map<String, String> props = new HashMap<>();
            props.put(KEY_LOAD_SUCCESS, String.valueOf(isSuccess));
            logEvent(EVENT_NAME_CATEGORY_PV_PROCESS, props);
        }

        public static void logCategoryPvCast() {
            logEvent(EVENT_NAME_CATEGORY_PV_CAST);
        }
    }

    /**
     * Each helper here sends a name-only event through the one-argument logEvent, so no properties
     * are attached.
     */
    public static class FileEvent {
        //file pv
        public static final String EVENT_NAME_MANAGE_PV = "manage_pv";
        public static final String EVENT_NAME_MANAGE_FILE_CLICK_DELETE = "manage_file_click_delete";
        public static final String EVENT_NAME_MANAGE_FILE_CLICK_COMPRESS = "manage_file_click_compress";

        public static void logManagePv() {
            logEvent(EVENT_NAME_MANAGE_PV);
        }

        public static void logManageFileClickDelete() {
            logEvent(EVENT_NAME_MANAGE_FILE_CLICK_DELETE);
        }

        public static void logManageFileClickCompress() {
            logEvent(EVENT_NAME_MANAGE_FILE_CLICK_COMPRESS);
        }
    }
}
