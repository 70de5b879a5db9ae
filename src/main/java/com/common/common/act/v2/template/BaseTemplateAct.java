package com.common.common.act.v2.template;

import android.app.Activity;

public class BaseTemplateAct extends Activity {
}
