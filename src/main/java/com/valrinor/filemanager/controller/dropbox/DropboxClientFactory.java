/*
 * Holds one process-wide Dropbox client in a static field that callers read through getClient.
 * init builds it from an access token on an OkHttp transport and can redirect every request to
 * another host. setDbxClient replaces it directly, and getClient returns null until one of the two
 * has run.
 */
package com.valrinor.filemanager.controller.dropbox;

import android.content.Context;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class DropboxClientFactory {

    public static DbxClientV2 sDbxClient;

    public static DbxClientV2 getClient() {
        return sDbxClient;
    }

    public static void init(Context context, String accessToken) {
        // Create Dropbox client; -Ddropbox.server=http://host:port sends its calls to that server
        // instead of Dropbox's hosts.
        OkHttpClient httpClient = OkHttp3Requestor.defaultOkHttpClient();
        // HttpUrl.parse returns null for anything that is not a valid http or https URL, and in
        // that case no interceptor is added.
        final HttpUrl server = HttpUrl.parse(System.getProperty("dropbox.server", ""));
        if (server != null) {
            // Only the scheme, host and port of each request are replaced; path, query and headers
            // are kept.
            httpClient = httpClient.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build())
                    .build())).build();
        }
        // The string given to newBuilder is the client identifier that the Dropbox SDK sends with
        // its requests.
        DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("File Manager")
                .withHttpRequestor(new OkHttp3Requestor(httpClient))
                .build();
        // Each init replaces the previous client; tasks built earlier keep the client they were
        // handed.
        sDbxClient = new DbxClientV2(requestConfig, accessToken);
    }

    public static void setDbxClient(DbxClientV2 dbxClient) {
        sDbxClient = dbxClient;
    }
}
