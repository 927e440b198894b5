/*
 * Stand-in for Firebase Dynamic Links' result: the deep link that FirebaseDynamicLinks found.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri mLink;

    public PendingDynamicLinkData(Uri link) {
        mLink = link;
    }

    public Uri getLink() {
        return mLink;
    }

    @Override
    public String toString() {
        return String.valueOf(mLink);
    }
}
