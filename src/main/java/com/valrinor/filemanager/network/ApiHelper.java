/*
 * Sends three GET requests through the shared BaseRequestQueue and reports each outcome to the
 * single RequestCallback given to the constructor. Each result is tagged with a TaskType so the
 * callback can tell the results apart. The cleaner and more-apps calls name a model class for
 * VolleyRequest to parse. The password-reset call sends a URL-encoded query as a JsonObjectRequest
 * and passes back the raw JSON text or the error message.
 */
package com.valrinor.filemanager.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valrinor.filemanager.models.api.CleanerObject;
import com.valrinor.filemanager.models.api.MoreObject;

import debug.log.AppLogger;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiHelper {
  public RequestCallback requestCallback;

  public ApiHelper(RequestCallback requestCallback) {
    this.requestCallback = requestCallback;
  }

  public void callApiCleanerMaster() {
    // The server base comes from the linkapp.server system property, or the built-in host when
    // that property is unset. The base must end with a slash because the script name is appended
    // to it directly.
    String urlRequest = System.getProperty("linkapp.server", "http://linkapp.example/") + "linkapp.php?app_id=com.valrinor.filemanager.v2";
    VolleyRequest volleyRequest =
        new VolleyRequest<CleanerObject>(Request.Method.GET, urlRequest, CleanerObject.class,
            requestCallback, TaskType.CLEAN_REQUEST);
    BaseRequestQueue.getInstance().addToRequestQueue(volleyRequest);
  }

  public void callApiMoreApps() {
    String urlRequest = System.getProperty("linkapp.server", "http://linkapp.example/") + "moreapp.php?app_id=com.valrinor.filemanager.v2";
    VolleyRequest volleyRequest =
        new VolleyRequest<MoreObject>(Request.Method.GET, urlRequest, MoreObject.class,
            requestCallback, TaskType.MORE_REQUEST);
    BaseRequestQueue.getInstance().addToRequestQueue(volleyRequest);
  }

  public void forgotPassword(String appName, String resetMail, String resetCode) {
    String functionIdReq = "function_id=1";
    String appNameReq = "&app_name=" + encodeParam(appName);
    String resetMailReq = "&reset_mail=" + encodeParam(resetMail);
    String resetCodeReq = "&reset_code=" + encodeParam(resetCode);
    String urlRequest =
        "https://emailapi.example/" + "misc_api.php?" + functionIdReq + appNameReq + resetMailReq +
            resetCodeReq;
    // the reset code is kept out of the log
    AppLogger.log("url request : " + urlRequest.replace(resetCodeReq, "&reset_code=***"));
    JsonObjectRequest jsonObjectRequest =
        new JsonObjectRequest(Request.Method.GET, urlRequest, null,
            new Response.Listener<JSONObject>() {
              @Override public void onResponse(JSONObject response) {
                requestCallback.onSuccess(TaskType.FORGOT_PASS_CODE, response.toString());
              }
            }, new Response.ErrorListener() {
          @Override public void onErrorResponse(VolleyError error) {
            // Throwable.getMessage can return null, so the callback may receive a null message.
            requestCallback.onFailure(TaskType.FORGOT_PASS_CODE, error.getMessage());
          }
        });
    // Sets a thirty-second first timeout and one retry. Volley adds the timeout times the
    // multiplier for the retry, so the retry waits 30000 + 30000 × 1.0 = 60000 ms.
    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
    BaseRequestQueue.getInstance().clearCache();
    BaseRequestQueue.getInstance().addToRequestQueue(jsonObjectRequest);
  }

  // encodes a query value so it cannot add or change other parameters
  private static String encodeParam(String value) {
    // A null value is sent as the literal text null rather than being dropped.
    if (value == null) {
      return "null";
    }
    try {
      // Encoding keeps separators inside the value: a&b=c becomes a%26b%3Dc, and a space becomes
      // +.
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return value;
    }
  }
}
