/*
 * Serializable carrier of a uid and a raw HashMap of user info. The getter returns the field
 * itself, so callers share and can change the same map.
 */
package com.dalrolio.timeline.model;

import java.io.Serializable;
import java.util.HashMap;

public class UpdatePersonInfo extends BaseModel implements Serializable {

    private String uid;
    private HashMap userInfoMap;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public HashMap getUserInfoMap(){
        return userInfoMap;
    }

    public void setUserInfoMap(HashMap userInfoMap){
        this.userInfoMap = userInfoMap;
    }
}
