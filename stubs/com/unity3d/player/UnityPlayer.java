// Stand-in for the Unity engine's UnityPlayer: the host sets the activity that the plug-ins use.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
