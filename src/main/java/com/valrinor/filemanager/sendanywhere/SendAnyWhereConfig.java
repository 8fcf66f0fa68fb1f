package com.valrinor.filemanager.sendanywhere;

/**
 * Copied into BaseTask.apiKey by both the helper's constructor and the service's onCreate, so a change here
 * reaches both.
 */
public class SendAnyWhereConfig {

    public static String KEY = "YOUR_SENDANYWHERE_API_KEY";
}
