/*
 * Manages two database folders under the app files directory, one for malware and one for the
 * whitelist, each holding .bin files whose names end in a numeric stamp. updateLocalDb reads
 * download links and checksums from JSON and starts one background download per database.
 * downloadLocalDb writes each download to a .temp file and moves it into place only when its MD5
 * matches. checkDbFile seeds an empty folder from a bundled asset and deletes files that lack the
 * newest stamp, while getDbFile and getDbVersion report the current file's base name.
 */
package com.zalrovex.cloudscan;

import android.content.Context;
import android.util.Log;

import com.zalrovex.ngsescan.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import common.support.logging.util.LogMessageBuilder;

public class OfflineDbUtils {

  /**
   * Resolves to filesDir/malware when isMalware is true and to filesDir/whitelist otherwise; the
   * folder is not created here.
   */
  public static String getDbDir(Context context, boolean isMalware)
  {
    File filesDir = context.getFilesDir();
    String dirName = "whitelist";
    if (isMalware) {
      dirName = "malware";
    }
    return new File(filesDir.getAbsolutePath(), dirName).getAbsolutePath();
  }
  
  /**
   * Returns true only after a 200 response, an MD5 match and a successful rename, and false
   * otherwise; connection and file errors propagate as IOException.
   */
  public static boolean downloadLocalDb(Context context, String url, String md5, boolean isMalware)
    throws IOException
  {
    String calMd5 = "";
  
    HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
    try
    {
    connection.setRequestProperty("X-TL-APIKEY", CloudUtil.getTrustlookApiKey(context));
    int responseCode = connection.getResponseCode();
    new StringBuilder().append("HTTP GET url: ").append(url);
    new StringBuilder().append("HTTP GET response code: ").append(responseCode);
    if (responseCode == HttpURLConnection.HTTP_OK)
    {
      // The stored name is the URL's last '/' segment, so a URL ending in /v1_ldb_200.bin is saved
      // as v1_ldb_200.bin.
      String[] urlSegment = url.split("\\/");
      String binName = urlSegment[(urlSegment.length - 1)];
      new StringBuilder().append("dbName: ").append(binName);

      File path = getDbPath(context, binName, isMalware);
      // Returns false for names that would resolve outside the database folder, such as a final
      // segment of '..'.
      if (!isDirectChild(path, getDbDir(context, isMalware))) {
        return false;
      }
      // Downloading into a sibling .temp file leaves the current database untouched until the
      // checksum is verified.
      File file = new File(path.getAbsolutePath() + ".temp");
      FileUtils.writeFile(file, connection.getInputStream());
      calMd5 = FileUtils.MD5(file, 8192);
      
      new StringBuilder().append("cal md5: ").append(calMd5);
      // Only replace the database when the downloaded file matches the expected checksum
      if (calMd5.equalsIgnoreCase(md5))
      {
        // Only a file of the same name is replaced here, since File.renameTo can fail when the
        // target exists; older files with other stamps stay until checkDbFile prunes them.
        if (path.exists())
        {
          boolean deleted = path.delete();
          new StringBuilder().append("delete ").append(path.getAbsolutePath()).append(deleted ? "SUCCESS" : "FAILED");
        }
        boolean renamed = file.renameTo(path);
        new StringBuilder().append("rename to ").append(path.getAbsolutePath()).append(" ").append(renamed ? "SUCCESS" : "FAILED");
        return renamed;
      }
    }
    return false;
    }
    finally
    {
      connection.disconnect();
    }
  }

  /**
   * Copies the bundled default in when getDbFile finds no .bin file, then deletes files lacking
   * the newest stamp; a NumberFormatException escapes if a .bin name's last '_' segment is not an
   * integer.
   */
  public static void checkDbFile(Context context, boolean isMalware)
  {
    String dbName = null;
    if (getDbFile(context, isMalware) == null) {
      if (isMalware) {
        dbName = "v1_ldb_1562114162.bin";
      } else {
        dbName = "v1_bc_1562114162.bin";
      }
      File initFile = getDbPath(context, dbName, isMalware);
      FileUtils.copyAssetAndWrite(context, initFile, dbName);
    }

    String dbDir = getDbDir(context, isMalware);
    File file = new File(dbDir);
    
    // Find the newest timestamp among the database files, then delete all others
    int latestTS = 0;
    File[] files = file.listFiles();
    int length = files.length;
    int i = 0;
    while (i < length)
    {
      File f = files[i];
      String fileName = f.getName();
      String[] segment = fileName.split("\\.");
      // Only names with exactly one dot and a bin extension count, so a name like
      // v1_ldb_200.bin.temp is ignored when picking the newest stamp.
      if ((segment.length == 2) && (segment[1].equalsIgnoreCase("bin")))
      {
        String[] segmentWithTS = segment[0].split("_");
        String timeStamp = segmentWithTS[(segmentWithTS.length - 1)];
        new StringBuilder().append("timeStamp: ").append(timeStamp);
        new StringBuilder().append("latestTS: ").append(latestTS);
        int nowTS = Integer.parseInt(timeStamp);
        latestTS = Math.max(nowTS, latestTS);
      }
      i++;
    }
    for (File f : files)
    {
      String fn = f.getName();
      // Files are matched by substring: with v1_ldb_100.bin and v1_ldb_200.bin, latestTS is 200
      // and only the first file is deleted.
      if (!fn.contains(Integer.toString(latestTS)))
      {
        f.delete();
      }
    }
  }
  
  /**
   * Returns the base name of the first .bin file in listing order, e.g. v1_bc_200 for
   * v1_bc_200.bin, or null when the folder is absent or has no such file; listFiles order is
   * unspecified.
   */
  public static String getDbFile(Context context, boolean isMalware)
  {
    String dbDir = getDbDir(context, isMalware);
    File file = new File(dbDir);
    File[] files = file.listFiles();

    if ((files != null) && (files.length > 0))
    {
      int length = files.length;
      int i = 0;
      while (i < length)
      {
        File f = files[i];
        String fileName = f.getName();
        String[] segment = fileName.split("\\.");
        if ((segment.length == 2) && (segment[1].equalsIgnoreCase("bin"))) {
          return segment[0];
        }
        i++;
      }
    }
    return null;
  }
  
  public static File getDbPath(Context context, String binName, boolean isMalware)
  {
    return new File(getDbDir(context, isMalware), binName);
  }

  /**
   * Canonical paths resolve '..' segments and symbolic links before the parent is compared with
   * the database folder.
   */
  private static boolean isDirectChild(File file, String dir)
    throws IOException
  {
    File parent = file.getCanonicalFile().getParentFile();
    return (parent != null) && parent.equals(new File(dir).getCanonicalFile());
  }

  /**
   * When no .bin file exists, any leftover files are cleared and the default's base name is
   * returned; exceptions, such as a null listing for a missing folder, are swallowed so the
   * default is still returned.
   */
  public static String getDbVersion(Context context, boolean isMalware)
  {
    try
    {
      String dbFile = getDbFile(context, isMalware);
      if (dbFile != null) {
        return dbFile;
      }
      String dbDir = getDbDir(context, isMalware);
      File file = new File(dbDir);
      File[] files = file.listFiles();
      int length = files.length;
      int i = 0;
      while (i < length)
      {
        files[i].delete();
        i++;
      }
    }
    catch (Exception ignored) {}
    String dbName = isMalware ? "v1_ldb_1562114162.bin" : "v1_bc_1562114162.bin";
    return dbName.split("\\.")[0];
  }

  /**
   * This is a non-static inner class, so each instance needs an enclosing OfflineDbUtils, which
   * updateLocalDb supplies.
   */
  public class DbDownloadThread
    extends Thread
  {
    public Context context;
    
    public String url;
    public String md5;
    public boolean isMalware;

    public DbDownloadThread(Context context, String url, String md5, boolean isMalware)
    {
      this.context = context;
      this.url = url;
      this.md5 = md5;
      this.isMalware = isMalware;
    }

    @Override
    public final void run()
    {
      try
      {
        new StringBuilder().append("Start downloadTask, isMalware: ").append(this.isMalware);
        // The boolean result is discarded and IOException is swallowed, so a failed download
        // leaves the current database in place.
        OfflineDbUtils.downloadLocalDb(this.context, this.url, this.md5, this.isMalware);
        new StringBuilder().append("Finished downloadTask, isMalware: ").append(this.isMalware);
      }
      catch (IOException ex){}
    }
  }

  /**
   * Expects ldb and bc objects, each with url and md5; ldb downloads into the malware folder and
   * bc into the whitelist folder, each on its own thread that is never joined.
   */
  public void updateLocalDb(Context context, String json)
  {
    try
    {
      JSONObject jsonObject = new JSONObject(json);
      if ((!jsonObject.isNull("ldb")) || (!jsonObject.isNull("bc")))
      {
        String ldbUrl = null;
        String ldbMd5 = null;
        String bcUrl = null;
        String bcMd5 = null;
        JSONObject ldbJson = jsonObject.optJSONObject("ldb");
        if (ldbJson != null)
        {
          // getString throws when url or md5 is missing and the catch below logs it; if bc fails
          // after ldb, the ldb thread has already started.
          ldbUrl = ldbJson.getString("url");
          ldbMd5 = ldbJson.getString("md5");
          new DbDownloadThread(context, ldbUrl, ldbMd5, true).start();
          new StringBuilder().append("ldbUrl from server:").append(ldbUrl);
          new StringBuilder().append("ldbMd5 from server:").append(ldbMd5);
        }
        ldbJson = jsonObject.optJSONObject("bc");
        if (ldbJson != null)
        {
          bcUrl = ldbJson.getString("url");
          bcMd5 = ldbJson.getString("md5");
          new DbDownloadThread(context, bcUrl, bcMd5, false).start();
          new StringBuilder().append("bcUrl from server:").append(bcUrl);
          new StringBuilder().append("bcMd5 from server:").append(bcMd5);
        }
      }
    }
    catch (Exception e)
    {
      Log.e("TL", LogMessageBuilder.begin("updateLocalDb Exception: ").append(e.getMessage()).toString());
    }
  }
}
