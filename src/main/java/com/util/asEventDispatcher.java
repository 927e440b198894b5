/*
 * Keeps one lazily created shared dispatcher that maps event names to lists of listeners.
 * Listeners register or unregister under a name. Each dispatch call wraps the name and optional
 * data in an event object and hands it to every listener registered under that name, in the order
 * they were added.
 */
package com.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class asEventDispatcher {
    private static final String TAG = asEventDispatcher.class.getSimpleName();

    private static asEventDispatcher mPThis = null;
    /**
     * Each list is a LinkedList in registration order, and add checks contains first, so a
     * listener appears at most once per name.
     */
    private HashMap<String, List<asEventListener>> mEventMap = new HashMap<String, List<asEventListener>>();

    private asEventDispatcher() {}

    public static asEventDispatcher getInstance() {
        if (mPThis == null ) {
            mPThis = new asEventDispatcher();
        }
        return mPThis;
    }

    public void addEventListener(String eventName, asEventListener l) {
        if (mEventMap.containsKey(eventName)) {
            List<asEventListener> list = mEventMap.get(eventName);
            // Adding a listener equal to one already registered is ignored, so it still runs once
            // per dispatch.
            if (!list.contains(l)) {
                list.add(l);
            }
        } else {
            List<asEventListener> list = new LinkedList<asEventListener>();
            list.add(l);
            mEventMap.put(eventName, list);
        }
    }

    public void removeEventListener(String eventName, asEventListener l) {
        if (mEventMap.containsKey(eventName)) {
            List<asEventListener> list = mEventMap.get(eventName);
            if (list.contains(l)) {
                // The list stays in the map even when it becomes empty, so a later dispatch simply
                // finds no listeners.
                list.remove(l);
            }
        }
    }

    public void dispatchEvent(String eventName) {
        // The overloads without data pass null as the payload.
        asEventObject e = new asEventObject(eventName, null);
        dispatchEvent(e);
    }

    public void dispatchEvent(String eventName, Object data) {
        asEventObject e = new asEventObject(eventName, data);
        dispatchEvent(e);
    }

    public void dispatchEvent(asEventObject evt) {
        if (mEventMap.containsKey(evt.mName)) {
            List<asEventListener> list = mEventMap.get(evt.mName);
            Iterator<asEventListener> iter = list.iterator();
            // Listeners run synchronously on the caller's thread, and a name with no registrations
            // does nothing.
            while (iter.hasNext()) {
                asEventListener l = iter.next();
                l.onEvent(evt);
            }
        }
    }
}
