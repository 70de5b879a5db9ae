/*
 * Launch screen that asks for user consent as soon as it is created, then continues through
 * GameBaseAct's initSuccess or initFail.
 */
package com.common.game;

import android.os.Bundle;

import com.common.common.act.v2.LaunchState;
import com.common.common.utils.LogUtil;
import com.common.route.privacy.NewGDPRDelegate;

import app.base.GameBaseAct;
import app.consent.AppConsentHelper;

/**
 * 启动页：执行启动流程，结束后调用 initSuccess() 或 initFail() 之一
 */
public class BaseStartAct extends GameBaseAct {

    protected static final String TAG = "COM-BaseStartAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log(TAG, "start up");
        // 启动时请求用户授权，授权流程结束（或超时）后才进入游戏
        new AppConsentHelper().requestConsent(this, new NewGDPRDelegate() {
            // Guards against the delegate firing twice: only the first onComplete marks the launch
            // and picks a path, and later calls only log.
            private boolean done;

            @Override
            public void onComplete(int requestId, int code, String msg) {
                LogUtil.log(TAG, "consent complete, code: " + code + ", msg: " + msg);
                if (done) {
                    return;
                }
                done = true;
                // Set before branching, so a failed consent still counts as launched.
                LaunchState.getInstance().setLaunched(true);
                // Code 0 means the flow ended normally; any other code, for example 3, goes to
                // initFail.
                if (code == 0) {
                    initSuccess();
                } else {
                    initFail();
                }
            }
        });
    }
}
