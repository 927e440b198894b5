/*
 * Stand-in for Firebase Authentication's credential, made by the providers.
 */
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential() {
    }
}
