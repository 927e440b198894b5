/*
 * Stand-in for Firebase Authentication's user profile.
 */
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getDisplayName();

    Uri getPhotoUrl();
}
