package com.dalrolio.timeline.model;

import java.io.Serializable;

/**
 * A fan entry; FansViewHolder keeps a field of this type.
 */
public class UserFans implements Serializable {
}
