/*
 * Robolectric tests of state that must survive: the age answer held by AgeVerification, and a game
 * in play rebuilt from a saved Bundle. answered() writes an answer stamped some months ago into
 * its own preferences and loads it into a new AgeVerification, while the other tests click the age
 * dialog's buttons or save the activity, destroy it and start it again from the saved state.
 */
package com.qualedex.stylus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;

import com.qualedex.gameWithAds.AgeVerification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StateRulesTest {

    /**
     * Current time moved back by whole calendar months, in milliseconds.
     */
    private static long monthsAgo(int months) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MONTH, -months);
        return time.getTimeInMillis();
    }

    private static AgeVerification answered(Game game, int monthsAgo, boolean adult) {
        // A preferences name built from the arguments, e.g. "age11true", keeps answers from
        // different calls apart.
        SharedPreferences prefs = game.getSharedPreferences("age" + monthsAgo + adult, Context.MODE_PRIVATE);
        prefs.edit().putLong("lastConfirmed", monthsAgo(monthsAgo)).putBoolean("isAdult", adult).commit();
        AgeVerification age = new AgeVerification(game);
        age.getFromPreferences(prefs);
        return age;
    }

    @Test
    public void anAgeAnswerHoldsForAYear() {
        Game game = GameHost.start().get();
        AgeVerification adult = answered(game, 11, true);
        assertTrue(adult.confirmationIsValid());
        assertTrue(adult.userIsAdult());

        // Eleven months still counts and thirteen does not, so the answer lasts a year; an expired
        // adult answer reports not adult.
        AgeVerification expired = answered(game, 13, true);
        assertFalse(expired.confirmationIsValid());
        assertFalse("an expired adult answer does not count", expired.userIsAdult());

        AgeVerification kid = answered(game, 11, false);
        assertTrue(kid.confirmationIsValid());
        assertFalse(kid.userIsAdult());
    }

    @Test
    public void theAgeDialogsAnswerIsKeptInSavedState() {
        Game game = GameHost.start().get();
        AgeVerification age = game.ageVerification;
        // A new game starts with no valid answer and shows the age dialog.
        assertFalse(age.confirmationIsValid());
        GameHost.showingDialog().findViewById(R.id.button_kid).performClick();
        // Lets the click's handling finish before the answer is read.
        GameHost.run(50);
        assertTrue(age.confirmationIsValid());
        assertFalse(age.userIsAdult());

        AgeVerification restored = new AgeVerification(game);
        // The answer must survive a saveState and restoreState round trip into a separate
        // instance.
        restored.restoreState(age.saveState());
        assertTrue(restored.confirmationIsValid());
        assertFalse(restored.userIsAdult());

        // Asking again shows the dialog, whose adult button replaces the earlier kid answer.
        age.checkAge();
        GameHost.showingDialog().findViewById(R.id.button_adult).performClick();
        GameHost.run(50);
        assertTrue(age.userIsAdult());
        restored.restoreState(age.saveState());
        assertTrue(restored.userIsAdult());

        // Restoring from null leaves no valid answer.
        restored.restoreState(null);
        assertFalse(restored.confirmationIsValid());
        assertFalse(restored.userIsAdult());
    }

    @Test
    public void aGameInPlayComesBackFromSavedState() {
        ActivityController<Game> controller = GameHost.start();
        Game game = controller.get();
        // Three taps at the screen centre move from the intro into step 2 of the tutorial.
        GameHost.tap(game, 640, 400);   // the intro starts the tutorial
        GameHost.tap(game, 640, 400);
        GameHost.tap(game, 640, 400);
        assertEquals(GameConstants.IN_TUTORIAL, GameConstants.gameStatus);
        assertEquals(2, game.tutorial.getStep());
        // Cloned so the copy cannot follow later changes to the message board.
        String[] stepText = game.getGc().noticeMessageBoard.messageBoardText.clone();

        game.unlockApp(false);
        game.toLevelSelect(1);
        game.setLevel(17);
        String level = game.level.getLevel(17);
        String board = level.substring(0, level.indexOf(';'));
        // The first plain field of level 17, as a 1-based field number.
        int plain = board.indexOf('e') + 1;
        int[] c = PlayfieldRulesTest.centre(game, plain);
        // The first tap only dismisses the level info, so the cable comes from the second.
        GameHost.tap(game, c[0], c[1]);   // dismisses the level's info
        GameHost.tap(game, c[0], c[1]);   // lays a cable
        String played = game.playfield.toString();
        assertEquals('E', played.charAt(plain - 1));
        assertTrue(game.undos.undoPossible());

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        controller.pause().stop().destroy();
        // A new activity built from the saved Bundle must bring back the unlock, board, best
        // score, tutorial step and text, current pack, level info and undo buffer.
        Game back = GameHost.start(saved).get();

        assertEquals(3, GameConstants.gameStatus);
        assertFalse(GameConstants.IS_LOCKED);
        assertEquals(played, back.playfield.toString());
        assertEquals(game.playfield.bestScore, back.playfield.bestScore);
        assertEquals(2, back.tutorial.getStep());
        assertArrayEquals(stepText, back.getGc().noticeMessageBoard.messageBoardText);
        assertEquals(1, back.getGc().levelSelectLayout.getCurrentPack());
        assertEquals(back.getRString(R.string.level) + ": 17", back.getGc().infoMessageBoard.messageBoardText[0]);
        assertTrue(back.undos.undoPossible());

        Rect undo = back.getGc().controlButtonBar.controlButton[2];
        GameHost.tap(back, undo.centerX(), undo.centerY());
        // Undo in the restored game takes back the cable, giving level 17's board as loaded.
        assertEquals(board, back.playfield.toString());
    }
}
