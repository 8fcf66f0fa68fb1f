/*
 * Static helpers that hash files, copy bundled assets into app storage, run dexdump binaries as
 * child processes and write the results to an opcodemc directory on external storage. copyAsset
 * installs the dexdump4 to dexdump7 assets into the files directory and marks them executable.
 * getOpCode and getOpcodeOptimize then run those binaries from a directory the caller passes,
 * choosing a version from Build.VERSION.SDK_INT. Paths are built with buildFullPath, and writeFile
 * and copyAssetAndWrite both create their target through createFile. Most methods log and swallow
 * failures, handing back null, an empty string or partial output instead of throwing.
 */
package com.zalrovex.ngsescan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import common.support.logging.util.LogMessageBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Declares only static methods and no fields, so every bit of state lives in files on disk or in
 * the arguments passed.
 */
public class FileUtils {

    /**
     * Delegates to computeDigest. An unchecked exception from it, such as the RuntimeException
     * thrown on a read error, turns into an empty string. computeDigest's own null results, for an
     * unknown algorithm or an unopenable file, pass through unchanged, so callers must treat both
     * null and "" as failure.
     */
    public static String MD5(File file, int bufferSize) {
        String hash;
        try {
            hash = computeDigest(file, "MD5", bufferSize);
        } catch (Exception e) {
            e.getStackTrace();
            Log.e("TL", "Failed to calculate md5 for " + file.getAbsolutePath());
            hash = "";
        }
        return hash;
    }

    /**
     * Streams the file through the named MessageDigest in chunks of bufferSize bytes and returns
     * the hash as uppercase hex. bufferSize must be positive: with zero, read returns 0 at once,
     * so the loop stops and the result is the digest of no data.
     */
    public static String computeDigest(File file, String algorithm, int bufferSize) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must support MD5, so when MD5 calls this method the null return from
            // this branch does not occur.
            Log.e("TL", "Exception while getting Digest", e);
            return null;
        }
        FileInputStream input;
        try {
            input = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e("TL", "Exception while getting FileInputStream", e);
            return null;
        }
        byte[] buffer = new byte[bufferSize];
        try {
            int read;
            // The loop ends on -1 at end of file; a read of 0 also ends it, which happens only
            // with an empty buffer.
            while ((read = input.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            // Read errors leave the method unchecked, and MD5 turns them into "".
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                // The close runs in finally, so the descriptor is released even when reading
                // throws.
                input.close();
            } catch (IOException e) {
                Log.e("TL", "Exception on closing MD5 input stream " + e);
            }
        }
        byte[] hashBytes = digest.digest();
        // BigInteger(1, ...) reads the bytes as unsigned, and its hex form drops leading zeros;
        // %32s pads back to 32 characters with spaces, which then become '0'. For example, a hash
        // starting with byte 0x0A gives 31 hex digits, and one '0' is restored in front. The width
        // 32 fits MD5's 16 bytes; a longer digest such as SHA-256 already exceeds it and gets no
        // padding.
        return String.format("%32s", new Object[] {(new BigInteger(1, hashBytes)).toString(16)}).replace(' ', '0').toUpperCase(Locale.US);
    }

    /**
     * A separator is added only when dir lacks a trailing slash, so both "files" and "files/"
     * reach the final concat as "files/".
     */
    public static String buildFullPath(String dir, String name) {
        if (!dir.endsWith("/")) {
            dir = LogMessageBuilder.concat(dir, "/");
        }

        return LogMessageBuilder.concat(dir, name);
    }

    /**
     * Installs each of the four dexdump assets only when isExistingFile finds no regular file of
     * that name in the files directory. Each fresh copy is then marked executable for getOpCode
     * and getOpcodeOptimize. The check looks only at existence, so a file already present is never
     * replaced or compared.
     */
    public static void copyAsset(Context context) {
        String filesDir = context.getFilesDir().getPath();
        if (!isExistingFile(buildFullPath(filesDir, "dexdump4"))) {
            copyFileOrDir(context, filesDir, "dexdump4");
            setFileExecutable(context, filesDir, "dexdump4");
        }

        if (!isExistingFile(buildFullPath(filesDir, "dexdump5"))) {
            copyFileOrDir(context, filesDir, "dexdump5");
            setFileExecutable(context, filesDir, "dexdump5");
        }

        if (!isExistingFile(buildFullPath(filesDir, "dexdump6"))) {
            copyFileOrDir(context, filesDir, "dexdump6");
            setFileExecutable(context, filesDir, "dexdump6");
        }

        if (!isExistingFile(buildFullPath(filesDir, "dexdump7"))) {
            copyFileOrDir(context, filesDir, "dexdump7");
            setFileExecutable(context, filesDir, "dexdump7");
        }

    }

    /**
     * Creates a fresh empty file through createFile, which deletes any earlier file at that path,
     * then streams the named asset into it. Returns the absolute path, or null when the file could
     * not be created or any step threw.
     */
    public static String copyAssetAndWrite(Context context, File file, String assetName) {
        try {
            new StringBuilder("copyAssetAndWrite file: ").append(file.getAbsolutePath()).append(",assets file:").append(assetName);
            File created = createFile(file);
            if (created != null) {
                InputStream input = context.getResources().getAssets().open(assetName);
                FileOutputStream output = new FileOutputStream(created);
                byte[] buffer = new byte[1024];

                int read;
                // Copies in 1024-byte chunks until read returns -1.
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                // The flush comes before the closes, so buffered bytes reach the file before the
                // size is read for the message and before the path is returned.
                output.flush();
                input.close();
                output.close();
                new StringBuilder("copy SUCCESS: ").append(created.getAbsolutePath()).append(",size:").append(created.length() / 1024L).append("k");
                return created.getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e("TL", LogMessageBuilder.begin("copyAssetAndWrite Exception: ").append(e.getMessage()).toString());
        }

        return null;
    }

    /**
     * Copies an asset file, or an asset directory recursively, into the target directory.
     */
    public static void copyFileOrDir(Context ctx, String targetDir, String assetPath) {
        IOException error;
        try {
            // AssetManager.list returns the entries inside a directory, so a non-empty array marks
            // assetPath as a directory. An empty array sends assetPath to the single-file copy
            // below.
            String assets[] = ctx.getAssets().list(assetPath);
            if (assets.length != 0) {
                // The asset tree is mirrored under targetDir by plain joining; for example,
                // assetPath "a/b" with targetDir "/data/f" maps to "/data/f/a/b".
                File dir = new File(targetDir + "/" + assetPath);
                dir.setExecutable(true);
                if (!dir.exists()) {
                    // mkdir, not mkdirs, is used here, because the recursion visits each directory
                    // before its children.
                    dir.mkdir();
                }

                for (int i = 0; i < assets.length; ++i) {
                    copyFileOrDir(ctx, targetDir, assetPath + "/" + assets[i]);
                }

                // This return keeps the directory branch from falling through into the single-file
                // copy.
                return;
            }
        } catch (IOException e) {
            error = e;
            Log.e("tag", "I/O Exception", error);
            // When listing fails, nothing is copied for this path or anything under it.
            return;
        }

        try {
            // The file branch streams the asset to the same mirrored path; any failure is logged
            // by message only.
            InputStream input = ctx.getAssets().open(assetPath);
            FileOutputStream output = new FileOutputStream(targetDir + "/" + assetPath);
            byte[] buffer = new byte[1024];

            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            input.close();
            output.flush();
            output.close();
            return;
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Creates missing parent directories, deletes any existing file at the path, then creates an
     * empty one. Returns the file only when createNewFile reports that it created it, otherwise
     * null. The file needs a parent path, because getParentFile returns null for a bare name.
     */
    public static File createFile(File file) {
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }

        if (file.exists()) {
            // The delete result only selects the message word. If the delete fails, the file still
            // exists, createNewFile returns false, and the method returns null.
            boolean deleted = file.delete();
            StringBuilder deleteMessage = new StringBuilder("delete file[ ").append(file).append("] ");
            String word;
            if (deleted) {
                word = "SUCCESS";
            } else {
                word = "Failed";
            }
            deleteMessage.append(word);


        }

        boolean created = false;

        try {
            new StringBuilder("EXIST? ").append(file.exists());
            created = file.createNewFile();
            StringBuilder createMessage = new StringBuilder("createFile file ");
            String status;
            if (created) {
                status = "SUCCESS";
            } else {
                status = "Failed";
            }
            createMessage.append(status).append(". ").append(file.getAbsolutePath());
        } catch (IOException e) {
            LogMessageBuilder.logError(e, LogMessageBuilder.begin("createFile IOException: "), "TL");
        }

        // Returns null on both an IOException and a false result from createNewFile.
        return !created ? null : file;
    }

    /**
     * BigDecimal.toString keeps trailing zeros at the given scale, so 2.0 at scale 1 gives "2.0".
     */
    public static String formatDecimal(double value, int scale) {
        // ROUND_HALF_DOWN is applied to the exact binary value of the double. 1.25 is exact and
        // gives "1.2" at scale 1, while 1.15 is stored slightly below and gives "1.1".
        return (new BigDecimal(value)).setScale(scale, BigDecimal.ROUND_HALF_DOWN).toString();
    }

    /**
     * Picks GB, MB or KB by the largest threshold the size reaches, always with one decimal. For
     * example, 1,572,864 bytes is at least 1,048,576, and 1,572,864 / 1,048,576 = 1.5, giving
     * "1.5MB". Sizes under 1024 still show in KB, so 512 gives "0.5KB".
     */
    public static String formatSize(long size) {
        if (size >= 1073741824L) {
            return formatDecimal((double) size / 1.073741824E9D, 1) + "GB";
        } else if (size >= 1048576L) {
            return formatDecimal((double) size / 1048576.0D, 1) + "MB";
        }
        return formatDecimal((double) size / 1024.0D, 1) + "KB";
    }

    /**
     * Reads a UTF-8 asset line by line and joins the lines with no separator, so every line break
     * is dropped. On an IOException, the text read so far, possibly empty, is returned.
     */
    public static String getJson(Context context, String assetName) {
        StringBuilder content = new StringBuilder();
        AssetManager assets = context.getAssets();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(assetName), "utf-8"));

            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }

            new StringBuilder("Load default desc from asset").append(content.toString());
        } catch (IOException e) {
            LogMessageBuilder.logError(e, LogMessageBuilder.begin("getJson IOException: "), "TL");
        }

        return content.toString();
    }

    /**
     * Runs dexdump6 on M and later, or dexdump5 below M, with -d on filePath, and returns stdout
     * with each line trimmed and ending in a newline. dexdumpDir must hold those binaries, as
     * copyAsset places them in the files directory.
     */
    public static String getOpCode(Context context, String filePath, String dexdumpDir) {
        String dexdump;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dexdump = "/dexdump6 -d ";
        } else {
            dexdump = "/dexdump5 -d ";
        }

        // Because args is non-null, runCommand starts the process from args; this joined string is
        // read only by runCommand's text check.
        String command = LogMessageBuilder.concat(dexdumpDir, dexdump, filePath);
        // Splits the choice apart again: the substring up to the first space turns "/dexdump6 -d "
        // into "/dexdump6", giving {dir + "/dexdump6", "-d", filePath}. A path containing spaces
        // therefore stays one argument.
        String[] args = {dexdumpDir + dexdump.substring(0, dexdump.indexOf(' ')), "-d", filePath};
        StringBuffer output = new StringBuffer();

        try {
            List<String> lines = runCommand(command, args);
            Iterator<String> iterator = lines.iterator();

            while (iterator.hasNext()) {
                String line = iterator.next();
                // runCommand appends a space to every line; trim removes it along with any other
                // leading or trailing whitespace.
                output.append(line.trim() + "\n");
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return output.toString();
    }

    /**
     * Starts at the newest dexdump for the running SDK and steps down to dexdump4. Returns the raw
     * stdout bytes of the first run that yields at least 200 bytes. If no run does, it returns the
     * bytes of the last run whose read finished, possibly short, or null if no read finished.
     */
    public static byte[] getOpcodeOptimize(Context context, String filePath, String dexdumpDir) {
        // 5 is the version for SDKs below M. On N and later the loop tries 7, 6, 5 and 4, at most
        // four processes.
        int version = 5;
        byte[] output = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            version = 7;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            version = 6;
        }

        // Older dexdump builds are tried until one produces enough output.
        for (int i = version; i >= 4; --i) {
            InputStream errorStream = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;

            try {
                String[] command = {dexdumpDir + "/dexdump" + i, "-d", filePath};
                // The array form of exec passes each element as one argument, with no splitting on
                // spaces.
                Process process = Runtime.getRuntime().exec(command);
                errorStream = process.getErrorStream();
                inputStream = process.getInputStream();
                outputStream = process.getOutputStream();
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream collected = new ByteArrayOutputStream();

                int read;
                // Reads stdout until end of stream, which arrives when the process closes it, and
                // keeps all the bytes in memory.
                while ((read = inputStream.read(buffer, 0, 1024)) != -1) {
                    collected.write(buffer, 0, read);
                }

                // output is replaced only after a complete read, so a run that throws earlier
                // leaves the previous attempt's bytes in place for the length check.
                output = collected.toByteArray();
                inputStream.close();
                errorStream.close();
                outputStream.close();
                // The exit status is not checked; only the output length below decides whether to
                // stop.
                process.waitFor();
            } catch (InterruptedException e) {
                // the collected output is still checked below
            } catch (IOException e) {
                // this version failed; the next one is tried
            } finally {
                // These closes release the streams when an exception skipped the ones above. For
                // streams already closed, Closeable specifies that a second close has no effect.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        LogMessageBuilder.logError(e, LogMessageBuilder.begin("getOpcodeOptimize IOException: "), "TL");
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        LogMessageBuilder.logError(e, LogMessageBuilder.begin("getOpcodeOptimize IOException: "), "TL");
                    }
                }

                if (errorStream != null) {
                    try {
                        errorStream.close();
                    } catch (IOException e) {
                        LogMessageBuilder.logError(e, LogMessageBuilder.begin("getOpcodeOptimize IOException: "), "TL");
                    }
                }

            }

            // Stops at the first output of 200 bytes or more; shorter output, such as a 40-byte
            // error line, moves on to the next older version.
            if (output != null && output.length >= 200) {
                break;
            }
        }

        return output;
    }

    /**
     * Returns false both for a missing path and for a directory.
     */
    public static boolean isExistingFile(String path) {
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * Runtime.exec(String) splits the command on whitespace, so quoting is not honoured and an
     * argument cannot contain spaces.
     */
    public static List<String> runCommand(String command) {
        return runCommand(command, null);
    }

    /**
     * Starts the process from args when given, otherwise from the string. It reads stdout line by
     * line, adds a space to the end of each line, and waits for exit. IO and interrupt failures
     * are printed, and the lines read so far are returned, possibly none.
     */
    private static List<String> runCommand(String command, String[] args) {
        List<String> lines = new ArrayList<>();

        try {
            Process process = args != null ? Runtime.getRuntime().exec(args) : Runtime.getRuntime().exec(command);
            InputStream errorStream = process.getErrorStream();
            InputStream inputStream = process.getInputStream();
            OutputStream outputStream = process.getOutputStream();
            new BufferedReader(new InputStreamReader(errorStream));
            new BufferedWriter(new OutputStreamWriter(outputStream));
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line + " ");
            }

            reader.close();
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // the first line of ps output is its header
        if (command.contains("ps")) {
            // The size check keeps subList from being asked for index 1 on empty output; output of
            // a single line becomes an empty list. The result is a view backed by the original
            // list.
            if (lines.size() > 0) {
                lines = lines.subList(1, lines.size());
            }
        }

        return lines;
    }

    /**
     * Creates the directory if it is missing, then overwrites fileName in it with the data in the
     * platform default charset. The absolute path is returned on success and also after a logged
     * failure, so the return value does not show whether the write worked.
     */
    public static String saveDataToFile(String dirPath, String fileName, String data) {
        File dir = new File(dirPath);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        File file = new File(dir, fileName);
        FileOutputStream output = null;

        try {
            output = new FileOutputStream(file);
            output.write(data.getBytes());
            // The return inside try still runs the finally block, so the stream is closed before
            // the path reaches the caller.
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            Log.e("TL", "saveDataToFile FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            Log.e("TL", "saveDataToFile IOException: " + e.getMessage());
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    LogMessageBuilder.logError(e, LogMessageBuilder.begin("saveDataToFile IOException: "), "TL");
                }
            }

        }

        return file.getAbsolutePath();
    }

    /**
     * Sets the execute bit on dir/fileName; setExecutable's boolean result is kept only in a local
     * builder and does not reach the caller.
     */
    public static void setFileExecutable(Context context, String dir, String fileName) {
        boolean executable = (new File(buildFullPath(dir, fileName))).setExecutable(true);
        StringBuilder message = new StringBuilder();
        message.append(executable);
    }

    /**
     * Appends one comma-separated record "package,start,end,size" to dumpopcode.time in the
     * opcodemc directory, for example "pkg,100,250,1.5MB". The package name comes from parsing the
     * APK at apkPath. getPackageArchiveInfo returns null when parsing fails, and the outer catch
     * then drops the whole call, as it does for any other exception.
     */
    public static void writeDumpOpcodeTime(Context context, String startTime, String endTime, String apkPath) {
        try {
            String dirPath = Environment.getExternalStorageDirectory().getPath();
            dirPath = buildFullPath(dirPath, "opcodemc");
            File dir = new File(dirPath);
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }

            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            String packageName = packageInfo.packageName;
            String timePath = buildFullPath(dirPath, "dumpopcode.time");
            // The size comes from formatSize, so 3,145,728 bytes is written as "3.0MB".
            String apkSize = formatSize((new File(apkPath)).length());
            File timeFile = new File(timePath);
            FileWriter fileWriter = null;
            BufferedWriter bufferedWriter = null;

            try {
                try {
                    // Append mode adds one line per call instead of overwriting the file.
                    fileWriter = new FileWriter(timeFile, true);
                    bufferedWriter = new BufferedWriter(fileWriter);
                    StringBuilder builder = new StringBuilder();
                    String record = builder.append(packageName).append(",")
                            .append(startTime).append(",")
                            .append(endTime).append(",")
                            .append(apkSize).append("\n")
                            .toString();
                    bufferedWriter.write(record);
                    bufferedWriter.flush();
                } catch (FileNotFoundException e) {
                    Log.e("TL", "writeDumpOpcodeTime FileNotFoundException: " + e.getMessage());
                } catch (IOException e) {
                    Log.e("TL", "writeDumpOpcodeTime IOException: " + e.getMessage());
                }
            } finally {
                try {
                    // Closing the BufferedWriter also closes the FileWriter beneath it, so the
                    // second close below finds an already closed writer.
                    if (bufferedWriter != null) {
                        bufferedWriter.close();
                    }
                } catch (IOException e) {
                    Log.e("TL", "writeDumpOpcodeTime IOException: " + e.getMessage());
                }

                try {
                    if (fileWriter != null) {
                        fileWriter.close();
                    }
                } catch (IOException e) {
                    Log.e("TL", "writeDumpOpcodeTime IOException: " + e.getMessage());
                }

            }

        } catch (Exception e) {
            // failures are ignored
        }


    }

    public static String writeFile(File file, InputStream input) {
        try {
            File created = createFile(file);
            if (created != null) {
                FileOutputStream output = new FileOutputStream(created);
                byte[] buffer = new byte[1024];

                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                output.flush();
                input.close();
                output.close();
                new StringBuilder("writeFile file SUCCESS: ").append(file.getAbsolutePath()).append(",size:").append(file.length() / 1024L).append("k");
                return created.getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e("TL", LogMessageBuilder.begin("writeFile Exception: ").append(e.getMessage()).toString());
        }
        return null;

    }

    /**
     * Writes the opcode and mc data of the given APK into the opcodemc directory on external storage.
     */
    public static void writeOpcodeMc(Context context, String opcode, String mc, String apkPath) {
        // No catch surrounds the code outside the two write blocks. When getPackageArchiveInfo
        // returns null for an unparsable APK, the NullPointerException propagates to the caller.
        String dirPath = Environment.getExternalStorageDirectory().getPath();
        dirPath = buildFullPath(dirPath, "opcodemc");
        File dir = new File(dirPath);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        String packageName = packageInfo.packageName;
        // The two outputs are named "<package>.opcode" and "<package>.mc", and each call
        // overwrites them.
        String opcodePath = buildFullPath(dirPath, packageName + ".opcode");
        String mcPath = buildFullPath(dirPath, packageName + ".mc");
        File opcodeFile = new File(opcodePath);
        File mcFile = new File(mcPath);
        FileOutputStream output = null;

        try {
            output = new FileOutputStream(opcodeFile);
            // getBytes uses the platform default charset, and so does the FileWriter used for the
            // mc file.
            output.write(opcode.getBytes());
            output.flush();
        } catch (FileNotFoundException e) {
            Log.e("TL", "writeOpcodeMc FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            Log.e("TL", "writeOpcodeMc IOException: " + e.getMessage());
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    LogMessageBuilder.logError(e, LogMessageBuilder.begin("writeOpcodeMc IOException: "), "TL");
                }
            }

        }

        // The mc write runs whether or not the opcode write succeeded; the two writes are
        // independent.
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;

        try {
            fileWriter = new FileWriter(mcFile);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(mc);
            bufferedWriter.flush();
        } catch (IOException e) {
            // write failures of the mc file are not reported
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    LogMessageBuilder.logError(e, LogMessageBuilder.begin("writeOpcodeMc IOException: "), "TL");
                }
            }

        }
    }

    /**
     * Overwrites "<package>.request" in the opcodemc directory with the request text. Any failure,
     * including an unparsable APK, is logged or dropped, and nothing is returned.
     */
    public static void writeRequestData(Context context, String requestData, String apkPath) {
        try {
            String dirPath = Environment.getExternalStorageDirectory().getPath();
            dirPath = buildFullPath(dirPath, "opcodemc");
            File dir = new File(dirPath);
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }

            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            String packageName = packageInfo.packageName;
            String requestPath = buildFullPath(dirPath, packageName + ".request");
            File requestFile = new File(requestPath);
            FileOutputStream output = null;

            try {
                output = new FileOutputStream(requestFile);
                // Calling toString on a String returns the same string; the bytes use the default
                // charset.
                output.write(requestData.toString().getBytes());
                // The finally block still closes the stream after this return.
                return;
            } catch (FileNotFoundException e) {
                Log.e("TL", "writeRequestData FileNotFoundException: " + e.getMessage());
            } catch (IOException e) {
                Log.e("TL", "writeRequestData IOException: " + e.getMessage());
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        Log.e("TL", "writeRequestData IOException: " + e.getMessage());
                    }
                }

            }

        } catch (Exception e) {
            // failures are ignored
        }
    }

    /**
     * 把文字保存到SD卡
     *
     * @param path 文件路径
     * @param s    要保存的内容
     * @param flag 是否追加
     */
    public static void writeToSD(String path, String s, boolean flag) {
        // A true flag appends and false truncates. The parent directory must already exist, since
        // nothing here creates it.
        try {
            FileWriter fileWriter = new FileWriter(path, flag);
            fileWriter.write(s);
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes like the three-argument overload but creates no directories. A missing parent gives a
     * logged FileNotFoundException, and the path is still returned.
     */
    public static String saveDataToFile(String filePath, String data) {
        File file = new File(filePath);
        FileOutputStream output = null;

        try {
            output = new FileOutputStream(file);
            output.write(data.getBytes());
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            Log.e("TL", "saveDataToFile FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            Log.e("TL", "saveDataToFile IOException: " + e.getMessage());
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    LogMessageBuilder.logError(e, LogMessageBuilder.begin("saveDataToFile IOException: "), "TL");
                }
            }

        }

        return file.getAbsolutePath();
    }
}
