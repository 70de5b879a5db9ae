/*
 * Lets callers finish an activity through one method, finishAct.
 */
package activity;

public interface FinishableActivity {

    void finishAct();
}
