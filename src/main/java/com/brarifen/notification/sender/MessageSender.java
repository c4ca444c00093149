package com.brarifen.notification.sender;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Holds a notification's reply action, so a chat can be answered for as long as that notification
 * session is alive.
 */
public class MessageSender {
    private Notification.Action action;

    public MessageSender(Notification.Action action) {
        this.action = action;
    }

    /**
     * Puts the text into the action's RemoteInput and sends its PendingIntent; a cancelled session
     * throws CanceledException.
     */
    public void sendReply(Context context, String text) throws PendingIntent.CanceledException {
        RemoteInput[] remoteInputs = action.getRemoteInputs();
        Bundle results = new Bundle();
        for (RemoteInput remoteInput : remoteInputs) {
            results.putCharSequence(remoteInput.getResultKey(), text);
        }
        Intent intent = new Intent();
        RemoteInput.addResultsToIntent(remoteInputs, intent, results);
        action.actionIntent.send(context, 0, intent);
    }
}
