package com.brarifen.notification;

import android.app.Notification;
import android.app.RemoteInput;

import com.brarifen.notification.sender.MessageSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageSenderFactory {

    /**
     * Returns a sender for the first action that carries a RemoteInput, looking at the plain actions
     * and then the wearable ones, or null when the notification offers no reply. packageName is
     * not needed to find the action.
     */
    public static MessageSender create(Notification notification, String packageName) {
        List<Notification.Action> actions = new ArrayList<>();
        if (notification.actions != null) {
            actions.addAll(Arrays.asList(notification.actions));
        }
        actions.addAll(new Notification.WearableExtender(notification).getActions());
        for (Notification.Action action : actions) {
            RemoteInput[] remoteInputs = action.getRemoteInputs();
            if (remoteInputs != null && remoteInputs.length > 0) {
                return new MessageSender(action);
            }
        }
        return null;
    }
}
