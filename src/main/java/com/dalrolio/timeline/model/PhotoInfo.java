package com.dalrolio.timeline.model;

import java.io.Serializable;

/**
 * One picture of a topic: the address it was stored at.
 */
public class PhotoInfo implements Serializable {
    public String url;
}
