// Stand-in for the xUtils 2 library, written for this project from the calls its code makes.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

/** The request body: an entity sent as it is, with its content type. */
public class RequestParams {
    private HttpEntity bodyEntity;

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
