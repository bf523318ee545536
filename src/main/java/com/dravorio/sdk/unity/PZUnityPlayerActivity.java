/*
 * Hands the activity's creation, results and destruction to the SDK singleton, so the SDK works on
 * the live activity and sees the results of activities it starts.
 */
package com.dravorio.sdk.unity;

import android.content.Intent;
import android.os.Bundle;

import com.dravorio.sdk.PZPlatform;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity: hands its creation, results and destruction to the SDK.
 */
public class PZUnityPlayerActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super so the Unity activity is set up first.
        PZPlatform.getInstance().onCreate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PZPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy, while the activity is still intact.
        PZPlatform.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
