/*
 * Stand-in for Unity's UnityPlayerActivity (the engine's activity, not rebuilt here): a plain Activity
 * for the game's launcher activity to extend.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
