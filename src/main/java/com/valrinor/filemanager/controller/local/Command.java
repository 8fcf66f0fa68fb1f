package com.valrinor.filemanager.controller.local;

@Deprecated
public class Command {

    /**
     * type fills the -t switch, e.g. "zip" gives "-tzip".
     */
    public static String getCompressCmd(String zipPath, String sourcePath, String type) {
        // 7z command
        // 7z a -t{zip type} {Path to save zip} {path to compress}
        return String.format("7z a -t%s '%s' '%s'", type, escapeQuotes(zipPath), escapeQuotes(sourcePath));
    }

    /**
     * -aoa overwrites existing files without prompting. Paths are wrapped in single quotes so
     * spaces survive shell splitting.
     */
    public static String getExtractCmd(String zipPath, String destPath) {
        // 7z command
        // 7z x {archive path} -o{Path extract}
        return String.format("7z x '%s' '-o%s' -aoa", escapeQuotes(zipPath), escapeQuotes(destPath));
    }

    private static String escapeQuotes(String path) {
        return path.replace("'", "'\\''");
    }
}
