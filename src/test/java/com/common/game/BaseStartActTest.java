/*
 * Starts StartAct in a German locale, where a consent dialog is expected before any other
 * activity. Pressing its positive button must open GameAct and store "1" under
 * IABTCF_PurposeConsents in the default shared prefs.
 */
package com.common.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import water.sort.color.puzzle.games.GameAct;
import water.sort.color.puzzle.games.StartAct;

@RunWith(RobolectricTestRunner.class)
public class BaseStartActTest {

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentAnsweredAtStartOpensGameAct() {
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        // Nothing is started while the dialog is open.
        assertNull(shadowOf(start).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posts, after which the next activity has been started.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(GameAct.class.getName(), next.getComponent().getClassName());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(start).getString("IABTCF_PurposeConsents", ""));
    }
}
