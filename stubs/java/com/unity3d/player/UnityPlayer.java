// Stand-in for Unity's com.unity3d.player.UnityPlayer (not served): UnitySendMessage prints its
// three arguments on one line of System.out and keeps them in a list that tests can read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    private static final List<String[]> sSentMessages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("[Unity] " + gameObject + "." + methodName + "(" + message + ")");
        synchronized (sSentMessages) {
            sSentMessages.add(new String[]{gameObject, methodName, message});
        }
    }

    /** A copy of every message sent so far, each as {gameObject, methodName, message}. */
    public static List<String[]> getSentMessages() {
        synchronized (sSentMessages) {
            return new ArrayList<String[]>(sSentMessages);
        }
    }

    public static void clearSentMessages() {
        synchronized (sSentMessages) {
            sSentMessages.clear();
        }
    }
}
