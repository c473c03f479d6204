package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player class: not Unity itself. It holds the activity that the
 * game runs in and takes the messages the Java side sends to the game's objects, printing each as
 * one line and keeping them in order.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    /** Each message as "gameObject.method(message)", in the order sent. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("UnitySendMessage " + line);
        synchronized (messages) {
            messages.add(line);
        }
    }
}
