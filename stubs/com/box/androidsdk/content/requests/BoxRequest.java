// Stand-in for the Box Android SDK's BoxRequest (not served here; see BoxApi): the local drive has no wire format
// or network, so the content type and time-out are accepted and change nothing.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;

public abstract class BoxRequest<T, R extends BoxRequest<T, R>> {

    public enum ContentTypes {
        JSON,
        URL_ENCODED,
        JSON_PATCH
    }

    @SuppressWarnings("unchecked")
    public R setContentType(ContentTypes contentType) {
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R setTimeOut(int timeOut) {
        return (R) this;
    }

    public abstract T send() throws BoxException;
}
