/*
 * Stand-in for the Prove (phone identity) SDK's com.prove.sdk.mobileauth.AuthProcessException,
 * which no registry serves: an authentication that cannot run or did not finish.
 */
package com.prove.sdk.mobileauth;

public class AuthProcessException extends Exception {

    public AuthProcessException(String message) {
        super(message);
    }

    public AuthProcessException(String message, Throwable cause) {
        super(message, cause);
    }
}
