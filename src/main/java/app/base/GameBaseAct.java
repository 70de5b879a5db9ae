/*
 * Template activity base that maps FinishableActivity's finishAct onto finish and gives subclasses
 * empty initSuccess/initFail hooks.
 */
package app.base;

import activity.FinishableActivity;
import com.common.common.act.v2.template.BaseTemplateAct;

public class GameBaseAct extends BaseTemplateAct implements FinishableActivity {

    @Override
    public void finishAct() {
        finish();
    }

    public void initFail() {
    }

    public void initSuccess() {
    }
}
