/*
 * Gathers the app's shared string keys, action names, request codes, preference names, path pieces
 * and sizes as interface fields, so each one is implicitly public, static and final and any class
 * can read it by its qualified name. Nested interfaces and one enum group related values by topic.
 * The String and int values are compile-time constants, so javac copies them into every class that
 * reads them, and changing one means recompiling those classes. Nothing here holds state or runs
 * code.
 */
package com.valrinor.filemanager.utils;

public interface Constants {
    /**
     * This is a compile-time true, so a check against it cannot be switched at run time and
     * changing it needs a rebuild.
     */
    boolean SHOW_ADS = true;
    int VERSION_NAME = 108;
    String BASE_MAIL_URL = "http://emailapi.vendor.example/misc_api.php?function_id=1";
    String FORGOT_PASS_SENDER_EMAIL = "reset.pass@vendor.example";
    String FORGOT_PASS_SENDER_PASSWORD = "YOUR_SENDER_PASSWORD";
    String MAIL_HOST = "smtp.gmail.com";
    String PORT = "465";
    String FEEDBACK_MAIL = "";

    String BASE_URL = "http://linkapp.vendor.example/";
    /**
     * The value ends with a slash, so text joined after it needs no separator of its own.
     */
    String DOCUMENT_TREE_URI = "content://com.android.externalstorage.documents/tree/";

    /**
     * Most values in this interface repeat their field name. Renaming a field is harmless, but
     * changing its string cuts off anything already persisted under the old value.
     */
    String PREF_NAME_HOME = "PREF_NAME_HOME";
    String PREF_NAME_STORE = "PREF_NAME_STORE";

    String TREE_URI = "TREE_URI";
    String SDCARD_NAME = "SDCARD_NAME";

    /**
     * A MIME wildcard that matches every type and subtype.
     */
    String ACCEPTED_UPLOAD_MIME_TYPES = "*/*";
    String DROPBOX_ACCESS_TOKEN = "dropbox-access-token";
    String DROPBOX_USER_ID = "dropbox-user-id";
    String GOOGLE_MIME_TYPE_FOLDER = "google-apps.folder";
    String ROOT_FOLDER = "root";
    String ROOT_FOLDER_ALL_FILE = "allfile";
    String GOOGLE_ACCOUNT_NAME = "GOOGLE_ACCOUNT_NAME";

    String CACHE_7Z = "cache7z";

    /**
     * ClipboardHelper uses this as the clip label when it writes or clears the clipboard, and
     * getFileTypeFromClipboard compares the label to it, ignoring case, before parsing. The
     * brackets are literal text, not a pattern.
     */
    String REGEX_PATH_CLIPBOARD = "[FM_PATH_COPY]";

    /**
     * Each value equals its field name except OPEN_DOWLOAD_ON_HOME, whose value is spelled
     * differently from the field name, so look it up by the field and not by the string.
     */
    interface Firebase {
        String GRANT_PERMISSION_SPLASH = "GRANT_PERMISSION_SPLASH";
        String DENIED_PERMISSION_SPLASH = "DENIED_PERMISSION_SPLASH";
        String START_APP_ON_SPLASH = "START_APP_ON_SPLASH";
        String OPEN_APP_ON_HOME = "OPEN_APP_ON_HOME";
        String OPEN_IMAGE_ON_HOME = "OPEN_IMAGE_ON_HOME";
        String OPEN_VIDEO_ON_HOME = "OPEN_VIDEO_ON_HOME";
        String OPEN_AUDIO_ON_HOME = "OPEN_AUDIO_ON_HOME";
        String OPEN_DOCUMENT_ON_HOME = "OPEN_DOCUMENT_ON_HOME";
        String OPEN_COMPRESS_ON_HOME = "OPEN_COMPRESS_ON_HOME";
        String OPEN_TRANSFER_PC_ON_HOME = "OPEN_TRANSFER_PC_ON_HOME";
        String OPEN_DOWLOAD_ON_HOME = "OPEN_DOWNLOAD_ON_HOME";
        String OPEN_RECYCLER_ON_HOME = "OPEN_RECYCLER_ON_HOME";
        String OPEN_JUNK_CLEANER_ON_HOME = "OPEN_JUNK_CLEANER_ON_HOME";
        String OPEN_INTERNAL_ON_HOME = "OPEN_INTERNAL_ON_HOME";
        String OPEN_SDCARD_ON_HOME = "OPEN_SDCARD_ON_HOME";
        String OPEN_CLOUD_ON_HOME = "OPEN_CLOUD_ON_HOME";
        String OPEN_FILE_WITH_TYPE_ = "OPEN_FILE_WITH_TYPE_";
        String ACTION_BOTTOM_RECENT = "ACTION_BOTTOM_RECENT";
        String ACTION_BOTTOM_SETTINGS = "ACTION_BOTTOM_SETTINGS";
    }

    // Extra key
    String MSG_UP_DOWN_CLOUD_ERROR = "MSG_UP_DOWN_CLOUD_ERROR";
    /**
     * Extra keys. Each value repeats its field name, so the string put into an extra and the one
     * read back must match exactly.
     */
    String NETWORK_DISCONNECT = "NETWORK_DISCONNECT";
    String DOWNLOAD_FILE = "DOWNLOAD_FILE";
    String UPLOAD_FILE = "UPLOAD_FILE";
    String MOVE_FILES = "MOVE_FILES";
    String FILE_DELETE = "FILE_DELETE";
    String FILE_DOWNLOADED = "FILE_DOWNLOADED";
    String CLOUD_FILE_DOWNLOAD_DONE = "CLOUD_FILE_DOWNLOAD_DONE";
    String CLOUD_FILE_DOWNLOAD_ADDED = "CLOUD_FILE_DOWNLOAD_ADDED";
    String CLOUD_FILE_DOWNLOAD_CANCEL = "CLOUD_FILE_DOWNLOAD_CANCEL";
    String CLOUD_FILE_UPLOAD_ADDED = "CLOUD_FILE_UPLOAD_ADDED";
    String CLOUD_FILE_DOWNLOAD = "CLOUD_FILE_DOWNLOAD";
    String CLOUD_FILE_UPLOAD = "CLOUD_FILE_UPLOAD";
    String FILE_COPY = "FILE_COPY";
    String FILE_ZIP = "FILE_ZIP";
    String FILE_EXTRACT = "FILE_EXTRACT";
    String INPUT_FILE_NAME = "INPUT_FILE_NAME";
    String INPUT_FILES_NAME = "INPUT_FILES_NAME";
    String INPUT_PATH = "INPUT_PATH";
    String INPUT_TYPE_MEDIA = "INPUT_TYPE_MEDIA";
    String OUTPUT_PATH = "OUTPUT_PATH";
    String FILE_ID = "FILE_ID";
    String FILE_PATH = "FILE_PATH";
    String LIST_FILE_INFO = "LIST_FILE_INFO";
    String LIST_INPUT_PATH = "LIST_INPUT_PATH";

    /**
     * This is a string of three zeros, not an int, so compare it with equals against string codes
     * and never against SUCCESS_RESULT.
     */
    String ERROR_CODE_SUCCESS = "000";
    String EXIT_APP_PREF = "EXIT_APP_PREF";
    String EXIT_APP_SEL = "EXIT_APP_SEL";
    String KEY_RINGTONE = "KEY_RINGTONE";
    String KEY_SEARCH = "KEY_SEARCH";

    // Action key
    String ACTION_NOTIFICATION = "ACTION_NOTIFICATION";
    String ACTION_FORGOT_PASSWORD = "ACTION_FORGOT_PASSWORD";
    String CANCEL = "CANCEL";
    String ACTION_OPEN_FILE = "ACTION_OPEN_FILE";
    String ACTION_LARGE = "ACTION_LARGE";
    String ACTION_STORE = "ACTION_STORE";
    String REFRESH_LIST_FILE = "REFRESH_LIST_FILE";
    String REFRESH_DATA_FRAGMENT = "REFRESH_DATA_FRAGMENT";
    String NOTIFY_DATA_SET_CHANGED = "NOTIFY_DATA_SET_CHANGED";
    String REFRESH_NOTIFICATIONS = "REFRESH_NOTIFICATIONS";

    // Request code
    int REQUEST_AUTHORIZATION = 1007, REQUEST_ACTION_MULTI_FILES_PICKER = 1009, REQUEST_ACTION_WITH_TEXT_FILE = 1008, REQUEST_GOOGLE_PLAY_SERVICES = 1006, REQUEST_CODE_GRANT_URI_PERMISSION = 1006,
            REQUEST_CODE_LOGIN_GOOGLE = 1000, REQUEST_CODE_CHOOSE_FILE_TO_UPLOAD_GOOGLE_DRIVE = 1002, REQUEST_CODE_CHOOSE_FILE_TO_UPLOAD_DROPBOX = 1003,
            REQUEST_CODE_CHOOSE_FILE_TO_UPLOAD_BOX = 1004, REQUEST_CODE_CHOOSE_FILE_TO_UPLOAD_ONE_DRIVER = 1005,
            REQUEST_CODE_INTENT_ACTION_SEARCH = 1010, REQUEST_DIALOG_PICK_TO_COPY = 1011, REQUEST_DIALOG_PICK_TO_MOVE = 1012;
    /**
     * These codes continue after the grouped declaration above, whose highest value is 1012.
     */
    int REQUEST_CODE_GRANT_WRITE_SETTINGS_PERMISSION = 1023;
    int REQUEST_CODE_FORGOT_PASSWORD = 1024;
    int REQUEST_CODE_REPLACE_PASSWORD = 1025;

    /**
     * Integer result codes, zero for success and one for failure, kept separate from the string
     * ERROR_CODE_SUCCESS.
     */
    int SUCCESS_RESULT = 0;
    int FAILURE_RESULT = 1;

    /**
     * Each action string is prefixed with the application package name, which keeps it apart from
     * plain names used elsewhere.
     */
    String RECEIVER = "com.valrinor.filemanager.RECEIVER";
    String RECEIVER_OPEN_FILE = "com.valrinor.filemanager.RECEIVER_OPEN_FILE";
    String RECEIVER_UPDATE_DOWNLOAD_FILE = "com.valrinor.filemanager.RECEIVER_UPDATE_DOWNLOAD_FILE";
    String RECEIVER_UPDATE_UPLOAD_FILE = "com.valrinor.filemanager.RECEIVER_UPDATE_UPLOAD_FILE";
    String RECEIVER_CANCEL_DOWNLOAD_FILE = "com.valrinor.filemanager.RECEIVER_CANCEL_DOWNLOAD_FILE";
    String RECEIVER_CANCEL_UPLOAD_FILE = "com.valrinor.filemanager.RECEIVER_CANCEL_UPLOAD_FILE";
    String RECEIVER_CANCEL_COPY_FILES = "com.valrinor.filemanager.RECEIVER_CANCEL_COPY_FILES";
    String RECEIVER_REFRESH_LIST_FILE_CLOUD = "com.valrinor.filemanager.RECEIVER_REFRESH_LIST_FILE_CLOUD";
    String GET_PRO_APP_VERSION = "GET_PRO_APP_VERSION";
    String GET_PRO_APP_VERSION_DISABLE = "GET_PRO_APP_VERSION_DISABLE";

    String SEND_MAIL_SUCCESS = "SEND_MAIL_SUCCESS";

    /**
     * Native ad sizes as height and width pairs: the home screen and the exit dialog share a width
     * of 280 and differ only in height, 140 against 250.
     */
    int ADS_NATIVE_HEIGHT_IN_HOME = 140;
    int ADS_NATIVE_WIDTH_IN_HOME = 280;
    int ADS_NATIVE_HEIGHT_DIALOG_EXIT = 250;
    int ADS_NATIVE_WIDTH_DIALOG_EXIT = 280;

    /**
     * Enum constants compare by identity and can be switched on. Inserting a new constant before
     * existing ones shifts the ordinal of every later one.
     */
    enum ActionWithFile {
        COPY,
        DELETE,
        RENAME,
        ZIP,
        EXTRACT,
        CREATE_FOLDER,
        CREATE_FILE
    }

    /**
     * These start with no slash and BASE_URL ends with one, so plain concatenation of the two
     * yields a single separator.
     */
    interface Api {
        String API_CLEANER = "linkapp.php?app_id=com.valrinor.filemanager.v2";
        String API_MORE_APP = "moreapp.php?app_id=com.valrinor.filemanager.v2";
    }

    /**
     * Tag values equal their names and are all distinct from each other.
     */
    interface FragmentTag {
        String FRAGMENT_TAG_HOME = "FRAGMENT_TAG_HOME";
        String FRAGMENT_TAG_COMPASS = "FRAGMENT_TAG_COMPASS";
        String FRAGMENT_TAG_MAP = "FRAGMENT_TAG_MAP";
        String FRAGMENT_TAG_SETTINGS = "FRAGMENT_TAG_SETTINGS";
        String FRAGMENT_TAG_RECENT = "FRAGMENT_TAG_RECENT";
    }

    /**
     * Names for a hidden recycle-bin layout. A leading dot hides an entry in Unix-style listings.
     * PATH_ROOT has a slash at both ends and PATH_FOLDER and PATH_FILE only a trailing one, so
     * they chain by simple concatenation.
     */
    interface RecycleBin {
        /**
         * Inside RecycleBin this SDCARD_NAME hides the outer one. Code outside must write
         * RecycleBin.SDCARD_NAME to get this value, and the bare name elsewhere gives the outer
         * value.
         */
        String SDCARD_NAME = ".sdcard";
        String PATH_ROOT = "/.recyclebin_toh_2/";
        String INTERNAL_NAME = ".internal";
        String PATH_FOLDER = ".dirs/";
        String PATH_FILE = ".files/";
        /**
         * The same text as PATH_ROOT without its slashes, so it can be compared against a single
         * path segment.
         */
        String IS_RECYCLE = ".recyclebin_toh_2";
        /**
         * A file with this name is the Android convention for keeping the media scanner from
         * indexing its folder.
         */
        String PATH_NOMEDIA = ".nomedia";
    }

    /**
     * Unit labels only; none of them carries a multiplier.
     */
    interface Size {
        String KB = "KB";
        String MB = "MB";
        String GB = "GB";
    }

    /**
     * These keys are lower snake case, unlike most keys here, so they must be read back with
     * exactly this spelling.
     */
    interface Settings {
        String CLOUD_DOWNLOAD_PATH = "cloud_download_path";
        String SHOW_HIDDEN_FILES = "show_hidden_files";
        String NOTIFY_NEW_FILE = "notify_new_file";
    }

    interface SendAnyWhere {
        String MESSAGE = "message";
        String RECEIVE_PATH = "receive_path";
        String CACHE_PATH = "sendanywhere";
        String RECEIVE_KEY = "receive_key";
        String SEND_KEY = "send_key";
        String SEND_PATHS = "send_paths";

        /**
         * Only these two direction codes are defined, so any other byte has no meaning in this
         * group.
         */
        byte TYPE_SEND = 0;
        byte TYPE_RECEIVE = 1;

        String ACTION_SEND_START = "send_start";
        String ACTION_RECEIVE_START = "receive_start";
        String ACTION_RECEIVE_SUCCESS = "receive_success";
        String ACTION_SEND_KEY = "send_key";
        String ACTION_SEND_ERROR = "send_error";
        String ACTION_SEND_CANCEL = "send_cancel";
        String ACTION_RECEIVE_ERROR = "receive_error";
        String ACTION_RECEIVE_CANCEL = "receive_cancel";
    }

    /**
     * EMAIL_RESTORE has the same text as the literal DialogUtils passes when it reads and saves
     * the recovery email, so the two must change together.
     */
    interface SharedPreferenceKeys {
        String ENABLE_PASSWORD = "ENABLE_PASSWORD";
        String EMAIL_RESTORE = "EMAIL_RESTORE";
        String RECYCLE_BIN = "RECYCLE_BIN";
        String GRID_VIEW = "GRID_VIEW";
        String VERIFY_CODE = "VERIFY_CODE";
        String TIME_SAVE_VERIFY_CODE = "TIME_SAVE_VERIFY_CODE";
    }

    /**
     * The *_DATA_PATH values are short folder names, while ONE_DRIVE, BOX, DROPBOX and
     * GOOGLE_DRIVE repeat their field names.
     */
    interface Clouds {
        String GOOGLE_DRIVE_DATA_PATH = "google";
        String DROPBOX_DATA_PATH = "dropbox";
        String ONE_DRIVE_DATA_PATH = "drive";
        String BOX_DATA_PATH = "box";
        /**
         * This value ends with an id parameter left empty for a file id to follow. The other three
         * LINK_DOWNLOAD values are empty strings.
         */
        String LINK_DOWNLOAD_GOOGLE_DRIVE = "https://drive.google.com/uc?export=download&id=";
        String LINK_DOWNLOAD_DROP_BOX = "";
        String LINK_DOWNLOAD_BOX = "";
        String LINK_DOWNLOAD_ONE_DRIVE = "";
        /**
         * The colon is part of the prefix, so a startsWith test with it matches only when the
         * colon follows.
         */
        String DROPBOX_ID_START_WITH = "id:";
        String ONE_DRIVE = "ONE_DRIVE";
        String BOX = "BOX";
        String DROPBOX = "DROPBOX";
        String GOOGLE_DRIVE = "GOOGLE_DRIVE";

        String ACTION_WHEN_DONE_OPEN = "open_when_done";
        String ACTION_WHEN_DONE_SHARE = "share_when_done";
        /**
         * The "do nothing" choice is the empty string, so test for it with equals or isEmpty, not
         * with a null check.
         */
        String ACTION_WHEN_DONE_NONE = "";
    }
}
