/*
 * Callback invoked once for each dispatched event whose name it registered under.
 */
package com.util;

public interface asEventListener {
    public void onEvent(asEventObject evt);
}
