package com.common.game;

import android.os.Bundle;
import android.util.Log;

import app.base.GameBaseAct;

/**
 * 启动页：执行启动流程，结束后调用 initSuccess() 或 initFail() 之一
 */
public class BaseStartAct extends GameBaseAct {

    protected static final String TAG = "COM-BaseStartAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "start up");
        initSuccess();
    }
}
