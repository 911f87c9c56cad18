package com.unity3d.player;

/**
 * Stand-in for the Unity engine's UnityPlayerNativeActivity (stubs/): behaves as the UnityPlayerActivity stand-in,
 * whose onCreate makes it UnityPlayer.currentActivity and whose onNewIntent makes the new intent its own (setIntent).
 */
public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
