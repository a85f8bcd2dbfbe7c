package com.dalrolio.timeline.model;

import java.io.Serializable;

/**
 * Base of the models sent to the microblog service; carries the app id of the request.
 */
public class BaseModel implements Serializable {

    private String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
