/*
 * Carries the event name that is used to look up listeners, plus an optional data payload.
 */
package com.util;

public class asEventObject {
    public String mName = "";
    public Object mData = null;

    public asEventObject(String name, Object data) {
        mName = name;
        mData = data;
    }
}
