package com.valrinor.filemanager.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * A request whose JSON body must parse as a T. The body is handed to the callback as text, tagged
 * with the request's TaskType; a failed request or a body that doesn't parse goes to onFailure.
 */
public class VolleyRequest<T> extends Request<String> {
    private final Class<T> mClass;
    private final RequestCallback mCallback;
    private final TaskType mTaskType;

    public VolleyRequest(int method, String url, Class<T> clazz, final RequestCallback callback, final TaskType taskType) {
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(taskType, error.getMessage());
            }
        });
        mClass = clazz;
        mCallback = callback;
        mTaskType = taskType;
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            if (new Gson().fromJson(json, mClass) == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverResponse(String response) {
        mCallback.onSuccess(mTaskType, response);
    }
}
