/*
 * Verifies a cloud API key and reports the outcome. The key is read from the manifest meta-data
 * and sent as a header in a JSON POST to the verify endpoint. The HTTP status is stored in private
 * shared preferences under a key built per package. Results go through a main-looper Handler to
 * the ScanListener. The constructor sets the static status key that verifyApiKey writes under, so
 * it must run first, and callback must be set before posted results are handled.
 */
package com.soldedor.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.soldedor.base.ScanListener;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class ApiKeyChecker {

  public static String LOG_TAG = "ApiKeyChecker";

  /**
   * Static, so every instance shares it and the most recently constructed checker decides its
   * value.
   */
  public static String apiKeyStatusKey;

  public Context context;
  public ScanListener callback;

  public ApiKeyChecker(Context context) {
    this.context = context;
    apiKeyStatusKey = "api_key_is_valid_" + context.getPackageName();

    Log.d(LOG_TAG, "################ API_KEY_VERIFY_STATUS_CODE：" + apiKeyStatusKey);
  }

  @SuppressLint("WrongConstant")
  public static String getCloudApiKey(Context context) {
    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
          PackageManager.GET_META_DATA);
      String cloudApiKey = ai.metaData.getString("com.trustlook.soldedor.ApiKey");
      return cloudApiKey;

    } catch (PackageManager.NameNotFoundException e) {
      Log.e(LOG_TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      Log.e(LOG_TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
    }
    return "";
  }

  /**
   * Turns the boolean into the text that the handler checks: "SUCCESS" leads to onStart, and
   * anything else to onPathScanned.
   */
  public static void reportValidity(ApiKeyChecker checker, boolean isValid) {

    Log.d(LOG_TAG, "################ send message. isValid:" + isValid);

    String text;
    if (isValid) {
      text = "SUCCESS";
    } else {
      text = "Api key is invalid";
    }

    checker.postResult(text);
  }

  @SuppressLint("WrongConstant")
  public static boolean isNetworkAvailable(Context context) {
    if (context == null) {
      return false;
    } else {
      ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService("connectivity");
      NetworkInfo info = connectivity.getActiveNetworkInfo();
      if (info != null && info.isAvailable()) {
        return true;
      }
    }
    return false;
  }

  /**
   * verify the api key
   *
   * @param context
   * @return true if valid, otherwise false
   */
  public static boolean verifyApiKey(Context context) {
    // This is blocking network I/O, which Android rejects on the main thread. Any exception,
    // including that one, results in false.
    boolean isVerifyApiKeySuccessful = false;
    try {

      // The system property "soldedor.verifyUrl" points the request at another server (tests use
      // a loopback stand-in); by default it goes to the real one.
      URL url = new URL(System.getProperty("soldedor.verifyUrl", "https://sla-intl.trustlook.com/verify"));
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();

      String clientKey = getCloudApiKey(context);

      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json");
      connection.setRequestProperty("Accept", "application/json");

      // The same key goes into the header. The log line below shows only whether it is empty,
      // never its value.
      connection.setRequestProperty("X-TL-APIKEY", getCloudApiKey(context));

      Log.d(LOG_TAG, "################clientKey: " + (TextUtils.isEmpty(clientKey) ? "<empty>" : "<hidden>"));
      // Send POST output.
      JSONObject body = new JSONObject();

      body.put("host_pkg_name", "com.example.hostapp");

      Log.d(LOG_TAG, "################body :" + body);

      BufferedWriter writer = new BufferedWriter(
          new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8));

      writer.write(body.toString());
      writer.close();

      // Get response.
      int responseCode = connection.getResponseCode();
      Log.d(LOG_TAG, "################response code = " + responseCode);

      // Only 200 counts as valid; any other status, even another 2xx, returns false.
      if (responseCode == HttpURLConnection.HTTP_OK) {
        isVerifyApiKeySuccessful = true;
      } else {
        isVerifyApiKeySuccessful = false;
      }

      SharedPreferences settings = context.getSharedPreferences("trustlook_clean_cache_sdk_shared_pref",
          Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      // Stores the raw status code, for example 401, rather than a boolean. Nothing is stored when
      // an exception is thrown earlier.
      editor.putInt(apiKeyStatusKey, responseCode);
      editor.commit();

    } catch (Exception e) {
      isVerifyApiKeySuccessful = false;
      e.printStackTrace();
    }

    return isVerifyApiKeySuccessful;

  }

  /**
   * Bound to the main looper, so callbacks run on the UI thread whichever thread calls postResult.
   */
  public Handler handler = new Handler(Looper.getMainLooper()) {
    public final void handleMessage(Message message) {
      if (message.what == 0) {
        String obj = (String) message.obj;
        Log.d(LOG_TAG, "################get message :" + obj);
        // The comparison ignores case. Any non-success text is passed to onPathScanned as it is,
        // and callback must not be null here.
        if (obj.equalsIgnoreCase("SUCCESS")) {
          callback.onStart();
        } else {
          callback.onPathScanned(obj);
        }
      }
    }
  };

  /**
   * Uses what = 0, which is the only code the handler acts on.
   */
  public void postResult(Object obj) {
    Message message = new Message();
    message.what = 0;
    message.obj = obj;
    handler.sendMessage(message);
  }

}
