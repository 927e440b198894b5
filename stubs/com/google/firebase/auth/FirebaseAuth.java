/*
 * Stand-in for Firebase Authentication, which no registry here serves. A sign-in service is not
 * rebuilt: every sign-in fails and there is no current user.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth sInstance = null;

    public static FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new IllegalStateException("no Firebase sign-in service here"));
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }
}
