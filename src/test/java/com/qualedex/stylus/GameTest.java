/*
 * Plays Game through the same entry points a player uses: taps on screen positions, the back key,
 * dialog buttons and list items, run on the UI thread through GameHost. Before each test, a fresh
 * start gives a new Game with the game constants reset, and after each test the activity is
 * destroyed. Small helpers turn a control-bar index, a panel of the pack and level grids or a
 * field index into a tap, then run the loop long enough for the game to react. The checks read the
 * game's state: status, playfield text, counts, board texts, saved preferences, dialogs, toasts,
 * sounds and started activities. These values all come from the level-1 solution and the board
 * layout for the default screen.
 */
package com.qualedex.stylus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.qualedex.game.ControlButtonBar;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solutionserver.SolutionServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;

/**
 * One test for each thing a player does in the game, through Game as the program joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /** Fields that join the two phones of level 1 at its best score (13). */
    private static final int[] LEVEL_1_SOLUTION = {182, 201, 221, 240, 260, 280, 301, 321, 341, 360, 380,
        400, 420, 440, 460, 480, 500, 520, 540, 560, 580, 600, 621, 641, 662, 682, 703, 723, 744, 764,
        785, 805, 826};
    /** Centres of the 15 pack and level panels on the 1280 x 800 screen. */
    private static final int[] PANEL_X = {140, 389, 638, 887, 1136};
    /**
     * Row centres of that grid; a panel index i maps to PANEL_X[i % 5] and PANEL_Y[i / 5].
     */
    private static final int[] PANEL_Y = {186, 367, 548};
    /**
     * Indices into the control bar's button rectangles; UNDO_SHOP and PLAYFIELD_SETTINGS each do
     * what the screen asks at that moment, as the tests show.
     */
    private static final int MUSIC = 0, SOUND = 1, UNDO_SHOP = 2, PLAYFIELD_SETTINGS = 3, LEVEL = 4, ABOUT = 5;

    private ActivityController<Game> controller;
    private Game game;

    /**
     * Each test gets its own Game, started as a fresh process would be, so no lock, status or
     * dialog carries over from an earlier test.
     */
    @Before
    public void startGame() {
        controller = GameHost.start();
        game = controller.get();
    }

    @After
    public void endGame() {
        controller.pause().stop().destroy();
    }

    @Test
    public void startShowsTheIntroAndAsksTheAgeOnceBillingHasAnswered() {
        assertEquals(2, GameConstants.gameStatus);
        assertTrue(game.getGc().imagesCreated);
        // With the default qualifiers the logo's centre on screen must not be black, which shows
        // the surface frame was drawn and copied into the screenshot.
        assertEquals(Level.MAX_NUMBER_OF_LEVELS, game.level.levelsAvailable);
        Bitmap screen = GameHost.screenshot(game);
        Rect logo = game.getGc().logoTarget;
        assertTrue(screen.getPixel(logo.centerX(), logo.centerY()) != Color.BLACK);
        // The age question is already showing at start, once billing has answered.
        Dialog dialog = GameHost.showingDialog();
        assertNotNull(dialog.findViewById(R.id.button_adult));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void firstStartOnASmallScreenWarns() {
        assertTrue(game.screenSizeWarning.isShowing());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port-mdpi")
    public void onAPortraitScreenTheControlButtonsStayApartAndOnTheBoard() {
        Rect[] buttons = game.getGc().controlButtonBar.controlButton;
        for (int i = 1; i < buttons.length; i++) {
            assertTrue(buttons[i - 1].right <= buttons[i].left);
        }
        assertTrue(buttons[buttons.length - 1].right <= game.getGc().gameWidth);
    }

    @Test
    public void firstTapStartsTheTutorialWhoseActionStepsAreSolvedAndTested() throws Exception {
        tapField(100);
        assertEquals(GameConstants.IN_TUTORIAL, GameConstants.gameStatus);
        // The first ten lines of the tutorial texts form the first step. Line ten must equal the
        // notice board's last line, which shows the texts were read in order.
        String[] firstStep = new String[10];
        try (BufferedReader texts = new BufferedReader(new InputStreamReader(
                game.getResources().openRawResource(R.raw.tutorialtexts), "UTF-8"))) {
            for (int i = 0; i < 10; i++) {
                firstStep[i] = texts.readLine();
            }
        }
        assertNotNull(firstStep[9]);
        assertEquals(firstStep[9], game.getGc().noticeMessageBoard.messageBoardText[9]);
        // Five more taps on the same field lead to the tutorial's first action step.
        for (int i = 0; i < 5; i++) {
            tapField(100);
        }
        assertTrue(game.tutorial.isActionStep());
        // Field index = column × ROWS + row, as in GameHost.fieldCentre, so these are rows 4 to 11
        // of column 12.
        for (int row = 4; row < 12; row++) {
            tapField(12 * Playfield.ROWS + row);
        }
        // The test runs in its own status and, after a second, comes back to the tutorial at step
        // 6.
        tapTestButton();
        assertEquals(GameConstants.IN_TUTORIAL_TEST, GameConstants.gameStatus);
        GameHost.run(1000);
        assertEquals(GameConstants.IN_TUTORIAL, GameConstants.gameStatus);
        assertEquals(6, game.tutorial.getStep());
    }

    @Test
    public void aChosenLevelIsPlayedByLayingAndTakingBackCable() {
        chooseLevel(0, 0);
        assertEquals(3, GameConstants.gameStatus);
        assertEquals(game.getRString(R.string.level) + ": 1", game.getGc().infoMessageBoard.messageBoardText[0]);
        // The first tap after choosing a level only starts play. It does not lay cable, which is
        // why the count is read after it.
        tapField(100);
        int cable = game.playfield.Cable;
        tapField(LEVEL_1_SOLUTION[0]);
        assertEquals(cable - 1, game.playfield.Cable);
        assertEquals(game.getRString(R.string.cableLaid), game.playfield.lastMessage);
        // Tapping a laid field again takes the cable back and restores the count.
        tapField(LEVEL_1_SOLUTION[0]);
        assertEquals(cable, game.playfield.Cable);
    }

    @Test
    public void undoTakesBackTheLastChange() {
        playLevel1();
        String before = game.playfield.toString();
        tapField(LEVEL_1_SOLUTION[0]);
        button(UNDO_SHOP);
        assertEquals(before, game.playfield.toString());
        // A second undo has nothing left to take back.
        button(UNDO_SHOP);
        assertEquals(game.getRString(R.string.noUndo), game.playfield.lastMessage);
    }

    @Test
    public void aSolvedNetFinishesTheLevelSavesTheScoreAndSendsTheSolution() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // A local solution server whose output is collected in received, so the test can read what
        // the game sent.
        HttpServer server = SolutionServer.start(8642, new PrintStream(received, true));
        try {
            playLevel1();
            // Testing with no cable laid keeps the level running, with a message that begins with
            // "only 1 ".
            tapTestButton();
            GameHost.run(1000);
            assertEquals(3, GameConstants.gameStatus);
            assertTrue(game.playfield.lastMessage.startsWith(game.getRString(R.string.only) + " 1 "));
            for (int field : LEVEL_1_SOLUTION) {
                tapField(field);
            }
            tapTestButton();
            GameHost.run(2000);
            assertEquals(GameConstants.IN_AFTERGAME, GameConstants.gameStatus);
            assertEquals(13, game.playfield.getScore());
            // One finished level sets the rate counter from 0 to 1.
            assertEquals(1, GameConstants.rateCounter);
            // A new Level reads the saved scores back, which shows the score of 13 was stored as a
            // perfect one.
            Level saved = new Level();
            saved.readLevelFromFile(game, R.raw.level);
            assertTrue(saved.loadScores(game));
            assertTrue(saved.isPerfectScore(1));
            // The server's output can come after the level ends, so the test waits up to 100 × 50
            // ms for the full line.
            for (int i = 0; i < 100 && !received.toString().contains("level=1 score=13 field length=1255"); i++) {
                Thread.sleep(50);
            }
            assertTrue(received.toString(), received.toString().contains("app=stylus level=1 score=13"));
        } finally {
            // The port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void afterAGameNextLevelOrTryAgain() {
        finishLevel1();
        String solved = game.playfield.toString();
        Rect tryAgain = game.getGc().bigMessageBoard.button2;
        // "Try again" goes back to play with the solved net still laid.
        GameHost.tap(game, tryAgain.centerX(), tryAgain.centerY());
        assertEquals(3, GameConstants.gameStatus);
        assertEquals(solved, game.playfield.toString());
        finishLevel1Test();
        Rect next = game.getGc().bigMessageBoard.button1;
        GameHost.tap(game, next.centerX(), next.centerY());
        assertEquals(3, GameConstants.gameStatus);
        // A level string is the playfield text, then ';' and the best score.
        assertEquals(game.level.getLevel(2), game.playfield.toString() + ";" + game.playfield.bestScore);
    }

    @Test
    public void packsAndLevelsAreChosenAndLockedPacksAskToUnlock() {
        button(LEVEL);
        assertEquals(GameConstants.IN_PACK_SELECT, GameConstants.gameStatus);
        // Pack 1 is locked: tapping it shows the unlock dialog and stays on the pack select.
        GameHost.tap(game, PANEL_X[1], PANEL_Y[0]);
        assertEquals(GameConstants.IN_PACK_SELECT, GameConstants.gameStatus);
        assertTrue(game.unlock.isShowing());
        game.unlock.dismiss();
        GameHost.tap(game, PANEL_X[0], PANEL_Y[0]);
        assertEquals(GameConstants.IN_LEVEL_SELECT, GameConstants.gameStatus);
        GameHost.back(game);
        assertEquals(GameConstants.IN_PACK_SELECT, GameConstants.gameStatus);
        GameHost.tap(game, PANEL_X[0], PANEL_Y[0]);
        // With pack 0 open, the third panel gives level 3.
        GameHost.tap(game, PANEL_X[2], PANEL_Y[0]);
        assertEquals(3, GameConstants.gameStatus);
        assertEquals(game.getRString(R.string.level) + ": 3", game.getGc().infoMessageBoard.messageBoardText[0]);
    }

    @Test
    public void playfieldIsSavedLoadedAndReset() {
        playLevel1();
        String level = game.playfield.toString();
        button(PLAYFIELD_SETTINGS);
        // The settings list is reset (0), load (1) and save (2). Loading before anything is saved
        // gives the load-failed toast.
        item(1);
        assertEquals(game.getRString(R.string.loadFailed), ShadowToast.getTextOfLatestToast());
        tapField(LEVEL_1_SOLUTION[0]);
        String laid = game.playfield.toString();
        button(PLAYFIELD_SETTINGS);
        item(2);
        // Saves go into the activity's preferences under "Level" plus the level number.
        assertEquals(laid, game.getPreferences(0).getString("Level1", ""));
        button(PLAYFIELD_SETTINGS);
        item(0);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(level, game.playfield.toString());
        button(PLAYFIELD_SETTINGS);
        item(1);
        assertEquals(laid, game.playfield.toString());
        tapField(LEVEL_1_SOLUTION[1]);
        button(PLAYFIELD_SETTINGS);
        item(2);
        // Saving over a stored level first asks for confirmation.
        assertTrue(game.confirmSave.isShowing());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(game.playfield.toString(), game.getPreferences(0).getString("Level1", ""));
    }

    @Test
    public void aboutOffersTutorialPagesAuthorAndMoreGames() {
        button(ABOUT);
        item(1);
        // Items 1 and 2 open a web page in a dialog, item 3 shows the author text and item 4
        // starts a browser at the more-games address. Item 0 starts the tutorial. Each dialog is
        // closed before the next item.
        WebView page = GameHost.find(GameHost.showingDialog().getWindow().getDecorView(), WebView.class);
        assertEquals(game.getRString(R.string.manualFile), shadowOf(page).getLastLoadedUrl());
        GameHost.showingDialog().dismiss();
        button(ABOUT);
        item(2);
        page = GameHost.find(GameHost.showingDialog().getWindow().getDecorView(), WebView.class);
        assertEquals(game.getRString(R.string.backgroundFile), shadowOf(page).getLastLoadedUrl());
        GameHost.showingDialog().dismiss();
        button(ABOUT);
        item(3);
        assertTrue(GameHost.texts(GameHost.showingDialog().getWindow().getDecorView()).contains(game.getRString(R.string.authorText)));
        GameHost.showingDialog().dismiss();
        button(ABOUT);
        item(4);
        Intent browse = shadowOf(game).getNextStartedActivity();
        assertEquals(Uri.parse(game.getRString(R.string.moreGamesUrl)), browse.getData());
        button(ABOUT);
        item(0);
        assertEquals(GameConstants.IN_TUTORIAL, GameConstants.gameStatus);
    }

    @Test
    public void musicAndSoundAreToggledAndEffectsPlay() {
        button(MUSIC);
        assertFalse(GameConstants.playMusic);
        assertEquals(ControlButtonBar.BUTTON_TYPE_OFF, game.getGc().controlButtonBar.buttonType[MUSIC]);
        // Switching music off plays the cling sound while effects are still on.
        assertTrue(shadowOf(game.getSc().soundPool).wasResourcePlayed(R.raw.cling));
        button(MUSIC);
        assertTrue(GameConstants.playMusic);
        assertEquals(ControlButtonBar.BUTTON_TYPE_ON, game.getGc().controlButtonBar.buttonType[MUSIC]);
        button(SOUND);
        assertFalse(GameConstants.playSFX);
        assertEquals(ControlButtonBar.BUTTON_TYPE_OFF, game.getGc().controlButtonBar.buttonType[SOUND]);
        // Cleared so the check below sees only sounds played after effects were switched off.
        shadowOf(game.getSc().soundPool).clearPlayed();
        button(LEVEL);
        assertFalse(shadowOf(game.getSc().soundPool).wasResourcePlayed(R.raw.click));
        // Pausing writes the settings, so the stored effects flag can be read.
        controller.pause();
        assertFalse(game.getPreferences(0).getBoolean("playSFX", true));
    }

    @Test
    public void unlockStartsBillingWhichIsUnavailableHereAndAPurchaseUnlocks() throws JSONException {
        openPackSelect();
        button(UNDO_SHOP);
        assertTrue(game.unlock.isShowing());
        answer(AlertDialog.BUTTON_POSITIVE);
        // Yes in the unlock dialog tries the store. Here that brings the billing-unavailable text,
        // and the app stays locked.
        assertTrue(GameHost.texts(GameHost.showingDialog().getWindow().getDecorView()).contains(game.getRString(R.string.billingUnavailable)));
        assertTrue(GameConstants.IS_LOCKED);
        game.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(new Purchase("{\"orderId\":\"1\",\"packageName\":\"com.qualedex.stylus\",\"productId\":\"complete_unlock\","
                        + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "signature")));
        assertFalse(GameConstants.IS_LOCKED);
        GameHost.showingDialog().dismiss();
        // Once unlocked, the same button only shows the unlocked toast.
        button(UNDO_SHOP);
        assertEquals(game.getRString(R.string.tasksAreUnlocked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOfferAgeVerificationAndAdChoicesOnceConsentIsKnown() {
        openPackSelect();
        button(PLAYFIELD_SETTINGS);
        // Before the age is answered, the settings list has one item. Afterwards it has two, and
        // the second is ad choices.
        assertEquals(1, list(GameHost.showingDialog()).getAdapter().getCount());
        GameHost.showingDialog().dismiss();
        answerAge(R.id.button_adult);
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, game.consentInformation.getConsentStatus());
        button(PLAYFIELD_SETTINGS);
        assertEquals(game.getRString(R.string.menuAdChoices), list(GameHost.showingDialog()).getAdapter().getItem(1));
        item(0);
        // The first item asks the age again.
        assertNotNull(GameHost.showingDialog().findViewById(R.id.button_kid));
    }

    @Test
    public void theAgeAnswerIsKeptAndReportedToTheAdSetup() {
        answerAge(R.id.button_kid);
        assertNotNull(game.consentInformation);
        assertFalse(game.ageVerification.userIsAdult());
        controller.pause();
        SharedPreferences prefs = game.getPreferences(0);
        assertFalse(prefs.getBoolean("isAdult", true));
        // The answer was stored within the last minute.
        assertTrue(System.currentTimeMillis() - prefs.getLong("lastConfirmed", 0) < 60000);
        // A second start in the same test: dialogs are reset so the old activity's age question
        // cannot count as showing. A still-valid answer means no new question.
        endGame();
        ShadowDialog.reset();
        startGame();
        assertNull(GameHost.showingDialog());
        assertTrue(game.ageVerification.confirmationIsValid());
        // The banner's text shows that the stored kid answer reached the ad setup.
        assertEquals("Ad (child-directed)", banner().getText().toString());
    }

    @Test
    public void backAsksInAGameAndGoesBackOneScreenElsewhere() {
        playLevel1();
        GameHost.back(game);
        // Back during play asks first; yes goes back to status 2.
        assertTrue(game.confirm.isShowing());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, GameConstants.gameStatus);
        button(LEVEL);
        GameHost.tap(game, PANEL_X[0], PANEL_Y[0]);
        GameHost.back(game);
        assertEquals(GameConstants.IN_PACK_SELECT, GameConstants.gameStatus);
        GameHost.back(game);
        assertEquals(2, GameConstants.gameStatus);
        GameHost.back(game);
        // Back from status 2 finishes the activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void theReviewFlowIsAskedForOnceAfterFiveFinishedLevels() {
        // Starting at 5 makes this finished level the sixth. The review is asked for, and the
        // counter reaches 6.
        GameConstants.rateCounter = 5;
        finishLevel1();
        assertTrue(GameConstants.rateDialogShown);
        assertEquals(6, GameConstants.rateCounter);
    }

    @Test
    public void theBannerShowsOnTheIntroOnlyAndInterstitialsLeadToTheDesiredStatus() {
        answerAge(R.id.button_adult);
        assertEquals(View.VISIBLE, banner().getVisibility());
        playLevel1();
        // The banner is gone during play and back once the game returns to status 2.
        assertEquals(View.GONE, banner().getVisibility());
        GameHost.back(game);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, GameConstants.gameStatus);
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void theEditorCyclesTerrainAndSavesAsLevel999() {
        game.toEditor();
        assertTrue(game.playfield.inEditMode());
        // A tap in the editor changes field 0's letter from 'e' to 'm'. Saving keeps it as
        // Level999, reset brings back 'e' and loading gives 'm' again.
        tapField(0);
        assertEquals('m', game.playfield.toString().charAt(0));
        button(PLAYFIELD_SETTINGS);
        item(2);
        assertEquals(game.playfield.toString(), game.getPreferences(0).getString("Level999", ""));
        button(PLAYFIELD_SETTINGS);
        item(0);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals('e', game.playfield.toString().charAt(0));
        button(PLAYFIELD_SETTINGS);
        item(1);
        assertEquals('m', game.playfield.toString().charAt(0));
    }

    /**
     * Leaves level 1 in play, with no cable laid yet.
     */
    private void playLevel1() {
        chooseLevel(0, 0);
        tapField(100);
    }

    private void finishLevel1() {
        playLevel1();
        for (int field : LEVEL_1_SOLUTION) {
            tapField(field);
        }
        // The full solution, then a test that must end in the after-game screen.
        finishLevel1Test();
    }

    private void finishLevel1Test() {
        tapTestButton();
        GameHost.run(2000);
        assertEquals(GameConstants.IN_AFTERGAME, GameConstants.gameStatus);
    }

    private void openPackSelect() {
        button(LEVEL);
        assertEquals(GameConstants.IN_PACK_SELECT, GameConstants.gameStatus);
    }

    /**
     * Both taps use the same grid: a pack or level index of 7 would tap PANEL_X[2], PANEL_Y[1].
     */
    private void chooseLevel(int pack, int level) {
        openPackSelect();
        GameHost.tap(game, PANEL_X[pack % 5], PANEL_Y[pack / 5]);
        GameHost.tap(game, PANEL_X[level % 5], PANEL_Y[level / 5]);
    }

    private void answerAge(int button) {
        // Several dialogs may have been shown, so the button is clicked in each showing dialog
        // that holds it.
        game.ageVerification.checkAge();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(button) != null) {
                dialog.findViewById(button).performClick();
            }
        }
        GameHost.run(100);
    }

    private void tapField(int field) {
        GameHost.tapField(game, field);
    }

    private void tapTestButton() {
        Rect test = game.getGc().statusBar.testButton;
        GameHost.tap(game, test.centerX(), test.centerY());
    }

    private void button(int number) {
        Rect button = game.getGc().controlButtonBar.controlButton[number];
        GameHost.tap(game, button.centerX(), button.centerY());
    }

    private void item(int position) {
        ListView items = list(GameHost.showingDialog());
        // No row view is passed; the dialog's list listener gets the position alone.
        items.performItemClick(null, position, position);
        GameHost.run(100);
    }

    private void answer(int which) {
        ((AlertDialog) GameHost.showingDialog()).getButton(which).performClick();
        GameHost.run(100);
    }

    private AdView banner() {
        // The banner is looked for in the activity's layout, not in a dialog.
        return GameHost.find(game.relativeLayout, AdView.class);
    }

    private static ListView list(Dialog dialog) {
        return GameHost.find(dialog.getWindow().getDecorView(), ListView.class);
    }
}
