/*
 * Checks how Game turns billing answers into the lock state by calling its billing callbacks
 * directly with purchases built from store-style JSON. Each test starts Game through GameHost, and
 * the lock carries over between the calls within a test, so the order of calls is part of what is
 * checked. A reply the player has to notice shows a dialog, and closeDialog checks that dialog's
 * title and closes it before the next call. A query at start only unlocks quietly with a toast,
 * and the last test walks the level-15 limit of the locked free pack.
 */
package com.qualedex.stylus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Rect;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
    // purchaseState as the store writes it in the purchase's JSON
    private static final int PURCHASED = 0;
    /**
     * Values of purchaseState inside the JSON, not the library's Purchase.PurchaseState constants.
     */
    private static final int PENDING = 4;
    private Game game;

    /**
     * Builds a Purchase by parsing JSON, so any product id can be tried. The order id, token and
     * signature are fixed, and acknowledged is true.
     */
    private static Purchase purchase(String product, int state) throws JSONException {
        return new Purchase("{\"orderId\":\"o\",\"packageName\":\"com.qualedex.stylus\",\"productId\":\"" + product
                + "\",\"purchaseTime\":1,\"purchaseState\":" + state + ",\"purchaseToken\":\"t\",\"acknowledged\":true}", "sig");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** Checks that the showing dialog has the given title, then closes it with its OK button. */
    private void closeDialog(int titleId) {
        Dialog dialog = GameHost.showingDialog();
        // The expected text comes from the same resources the game uses, so the test does not
        // depend on the language.
        assertEquals(game.getRString(titleId), String.valueOf(shadowOf(dialog).getTitle()));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameHost.run(50);
        // After the click no dialog may be left showing, so the next call starts clean.
        assertNull(GameHost.showingDialog());
    }

    @Test
    public void storeAnswersToAPurchaseUnlockOnlyForTheBoughtUnlock() throws JSONException {
        game = GameHost.start().get();

        // Each result below starts from the lock that the call before it left behind.
        game.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase("complete_unlock", PURCHASED)));
        assertFalse(GameConstants.IS_LOCKED);
        closeDialog(R.string.purchaseConfirmation);

        // A cancelled purchase locks again, even right after an unlock.
        game.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertTrue(GameConstants.IS_LOCKED);
        closeDialog(R.string.userCancelled);

        game.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase("complete_unlock", PENDING)));
        assertTrue(GameConstants.IS_LOCKED);
        closeDialog(R.string.purchasePending);

        // A purchase of any other product keeps the lock and shows the unknown-product dialog.
        game.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase("hint_pack", PURCHASED)));
        assertTrue(GameConstants.IS_LOCKED);
        closeDialog(R.string.unknownSKU);

        game.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), List.of(purchase("complete_unlock", PURCHASED)));
        assertFalse(GameConstants.IS_LOCKED);
        closeDialog(R.string.itemAlreadyOwned);

        // Unlike USER_CANCELED, this answer leaves the lock as the call before it set it.
        game.onPurchasesUpdated(result(BillingResponseCode.BILLING_UNAVAILABLE), null);
        assertFalse("an unavailable store keeps the unlock", GameConstants.IS_LOCKED);
        closeDialog(R.string.billingUnavailable);
    }

    @Test
    public void queriedPurchasesUnlockQuietlyAndTheirLackLocks() throws JSONException {
        game = GameHost.start().get();
        // Kept to prove below that the query opens no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        // An unknown product first in the list does not stop the unlock by the known one.
        game.onQueryPurchasesResponse(result(BillingResponseCode.OK),
                List.of(purchase("hint_pack", PURCHASED), purchase("complete_unlock", PURCHASED)));
        assertFalse(GameConstants.IS_LOCKED);
        assertEquals(game.getRString(R.string.tasksAreUnlocked), ShadowToast.getTextOfLatestToast());
        assertSame("no dialog when the user did not buy just now", before, ShadowDialog.getLatestDialog());

        // An answer with no purchases takes the unlock back.
        game.onQueryPurchasesResponse(result(BillingResponseCode.OK), List.of());
        assertTrue(GameConstants.IS_LOCKED);

        // The flag is false, as in the query path. A purchased unlock returns true. A pending one
        // returns false and keeps the lock, and it still shows the pending dialog. A null list
        // returns false.
        assertTrue(game.handlePurchasesList(List.of(purchase("complete_unlock", PURCHASED)), false));
        assertFalse(game.handlePurchasesList(List.of(purchase("complete_unlock", PENDING)), false));
        assertTrue(GameConstants.IS_LOCKED);
        closeDialog(R.string.purchasePending);
        assertFalse(game.handlePurchasesList(null, false));
    }

    @Test
    public void theFreePackEndsAtLevel15WhileLocked() {
        game = GameHost.start().get();
        Rect next = game.getGc().bigMessageBoard.button1;
        String levelLabel = game.getRString(R.string.level) + ": ";

        // Finishing level 14 and tapping "next" leads to level 15 while the app is still locked.
        game.setLevel(14);
        game.toAfterGame(true);
        GameHost.tap(game, next.centerX(), next.centerY());
        GameHost.run(100);
        assertEquals(3, GameConstants.gameStatus);
        assertEquals(levelLabel + 15, game.getGc().infoMessageBoard.messageBoardText[0]);

        // A second "next" from 15 stays in the after-game screen and asks to unlock instead of
        // loading 16.
        game.toAfterGame(true);
        GameHost.tap(game, next.centerX(), next.centerY());
        assertEquals(GameConstants.IN_AFTERGAME, GameConstants.gameStatus);
        assertEquals(levelLabel + 15, game.getGc().infoMessageBoard.messageBoardText[0]);
        AlertDialog unlock = (AlertDialog) GameHost.showingDialog();
        assertEquals(game.getRString(R.string.unlockApp), String.valueOf(shadowOf(unlock).getTitle()));
        // Saying yes tries to buy. With no store on the test device, that gives the
        // billing-unavailable dialog, and the lock stays.
        unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameHost.run(50);
        // without a store on this device the purchase cannot start
        closeDialog(R.string.billingUnavailable);
        assertTrue(GameConstants.IS_LOCKED);

        // After unlocking, the same button goes to 16, whose playfield is the level string up to
        // its ';'.
        game.unlockApp(false);
        GameHost.tap(game, next.centerX(), next.centerY());
        GameHost.run(100);
        assertEquals(3, GameConstants.gameStatus);
        assertEquals(levelLabel + 16, game.getGc().infoMessageBoard.messageBoardText[0]);
        assertEquals(game.level.getLevel(16).substring(0, game.level.getLevel(16).indexOf(';')), game.playfield.toString());
    }
}
