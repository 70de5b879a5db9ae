// Stand-in for the Unity engine's player activity (the engine is not part of this code).
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class UnityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Unity", "UnityActivity created: " + getClass().getName());
    }
}
