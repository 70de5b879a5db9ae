/*
 * Launch activity that opens GameAct through UserApp.startActivityNoAnima whether initialization
 * succeeds or fails.
 */
package water.sort.color.puzzle.games;

import com.common.common.UserApp;
import com.common.game.BaseStartAct;

public class StartAct extends BaseStartAct {

    @Override
    public void initSuccess() {
        UserApp.startActivityNoAnima(StartAct.this, GameAct.class, true, null);
    }

    @Override
    public void initFail() {
        // On failure, nothing starts if this activity is already finishing.
        if (isFinishing()) {
            return;
        }
        UserApp.startActivityNoAnima(StartAct.this, GameAct.class, true, null);
    }
}
