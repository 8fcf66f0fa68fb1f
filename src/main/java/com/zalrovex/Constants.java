/*
 * Static text only: every array holds two entries in the same language order, so one index selects
 * a language across all four bands. Nothing here enforces a band's score range.
 */
package com.zalrovex;

/**
 * Default summaries by score band, each as {zh, en}; AppInfo.setVirusNameAndSummaryByScore picks one.
 */
public class Constants {

    public static final String[] SUMMARY_MALWARE_DEFAULT = {"该应用含有恶意代码，可能窃取隐私或造成损失。", "This app contains malicious code that may steal data or cause losses."};

    public static final String[] SUMMARY_PUA_DEFAULT = {"该应用可能含有不受欢迎的行为，例如广告或隐私收集。", "This app may behave unwantedly, such as showing ads or collecting data."};

    public static final String[] SUMMARY_BENIGN_DEFAULT = {"该应用是安全的。", "This app is safe."};

    public static final String[] SUMMARY_UNKNOWN_DEFAULT = {"该应用尚未被识别。", "This app is not known yet."};
}
