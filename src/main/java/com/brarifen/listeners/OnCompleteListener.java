package com.brarifen.listeners;

/**
 * Receives the outcome of a finished task together with a message that can be shown to the user.
 */
public interface OnCompleteListener {
    void onComplete(boolean success, String message);
}
