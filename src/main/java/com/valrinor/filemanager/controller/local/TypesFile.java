/*
 * Static public arrays that group file extensions into documents, zip archives, images, audio and
 * video. The arrays are not final, so any code can replace them or change their entries.
 */
package com.valrinor.filemanager.controller.local;

/**
 * The file extensions of each category, each with its leading dot.
 */
public class TypesFile {
    /**
     * Every entry in these arrays is lowercase.
     */
    public static String[] documents = {".doc", ".docx", ".pdf", ".txt", ".xml", ".xls", ".xlsx", ".ppt", ".pptx",
            ".html", ".csv"};
    public static String[] zips = {".zip"};
    public static String[] images = {".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp"};
    public static String[] audios = {".mp3", ".wav", ".aac", ".amr", ".ogg", ".flac", ".m4a", ".wma", ".3gpp"};
    public static String[] videos = {".mp4", ".3gp", ".mkv", ".mov", ".wmv", ".ts", ".avi"};
}
