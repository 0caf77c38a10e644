/*
 * Robolectric tests that drive the Playfield through screen touches as a player would. play()
 * starts level 1, taps once to dismiss its info, then swaps in a board built by board(); the tap
 * and drag helpers turn 1-based field numbers into screen points through GameHost, and assertions
 * read back the board text, the stock counts and lastMessage. The tests cover laying and taking
 * back cable with the item each terrain needs, scoring a net, the hex neighbour map, touch
 * hit-testing, board text round trips and the undo buffer.
 */
package com.qualedex.stylus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayfieldRulesTest {
    /**
     * Set by play() or at the start of a test; every tap helper and assertion helper reads it, so
     * it must be set before they are used.
     */
    private Game game;

    /** Starts level 1, lets the first touch dismiss its info, then lays out the given board. */
    private Playfield play(String board) {
        game = GameHost.start().get();
        game.setLevel(1);
        // This first touch only dismisses the level info, so it lays no cable on field 1.
        tapField(1);
        assertTrue(GameConstants.playfieldInfoShown);
        game.playfield.fromString(board, false, false);
        return game.playfield;
    }

    /** An empty (plain) board with the given fields set, e.g. board("+D0+B0+T0+C5++", 205, 'P'). */
    static String board(String inventory, Object... fieldsAndChars) {
        char[] fields = new char[Playfield.MAX_FIELDS];
        Arrays.fill(fields, 'e');
        // Arguments alternate a 1-based field number and its letter, stored at index n - 1; ints
        // and chars autobox to Integer and Character, and any other pairing fails the casts.
        for (int i = 0; i < fieldsAndChars.length; i += 2) {
            fields[(Integer) fieldsAndChars[i] - 1] = (Character) fieldsAndChars[i + 1];
        }
        return new String(fields) + inventory;
    }

    /** The screen centre of field number n (1-based, as Field numbers them). */
    static int[] centre(Game game, int n) {
        // GameHost counts fields from 0, hence the shift.
        return GameHost.fieldCentre(game, n - 1);
    }

    private void tapField(int n) {
        GameHost.tapField(game, n - 1);
    }

    private void dragFields(int from, int to) {
        int[] a = centre(game, from);
        int[] b = centre(game, to);
        GameHost.drag(game, a[0], a[1], b[0], b[1]);
    }

    private void tapRect(Rect r) {
        GameHost.tap(game, r.centerX(), r.centerY());
    }

    private char at(int n) {
        // Reads the letter of 1-based field n from the board text.
        return game.playfield.toString().charAt(n - 1);
    }

    private void assertStock(int dynamite, int bridges, int tubes, int cable) {
        Playfield p = game.playfield;
        // Comparing all four counts as one string shows the whole stock on a failure.
        assertEquals("D B T C", dynamite + " " + bridges + " " + tubes + " " + cable,
                p.Dynamite + " " + p.Bridges + " " + p.Tubes + " " + p.Cable);
    }

    private void assertMessage(int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // Joins the message pieces with single spaces, e.g. dynamite, and, cable, retrieved,
            // to match the text lastMessage holds.
            text.append(text.length() == 0 ? "" : " ").append(game.getRString(id));
        }
        assertEquals(text.toString(), game.playfield.lastMessage);
    }

    @Test
    public void layingAndTakingBackCableUsesTheItemOfEachField() {
        // column 10: phone, plain, prelaid cable, plain, two each of mountain, water and road
        play(board("+D1+B1+T1+C4++", 204, 'P', 206, 'C', 208, 'm', 209, 'm', 210, 'w', 211, 'w', 212, 'r', 213, 'r'));

        // The one dynamite and one cable go into the first mountain; the second mountain then
        // fails and stays an unlaid 'm', and water and road behave the same way with bridge and
        // tube.
        tapField(208);
        assertMessage(R.string.dynamiteUsed);
        assertStock(0, 1, 1, 3);
        tapField(209);
        assertMessage(R.string.noDynamite);
        assertEquals('m', at(209));
        tapField(210);
        assertMessage(R.string.bridgeUsed);
        tapField(211);
        assertMessage(R.string.noBridge);
        tapField(212);
        assertMessage(R.string.tubeUsed);
        tapField(213);
        assertMessage(R.string.noTube);
        // Three cables went out with items, leaving one for the plain field 205, after which 207
        // finds none.
        assertStock(0, 0, 0, 1);
        tapField(205);
        assertMessage(R.string.cableLaid);
        tapField(207);
        assertMessage(R.string.noMoreCable);
        assertStock(0, 0, 0, 0);
        // Fields 204 to 213 now show laid cable as upper-case letters wherever something was laid.
        assertEquals("PECeMmWwRr", game.playfield.toString().substring(203, 213));

        // a phone and a prelaid cable take no cable
        tapField(204);
        tapField(206);
        assertStock(0, 0, 0, 0);
        assertEquals("PEC", game.playfield.toString().substring(203, 206));

        // touching laid cable takes it back with its item
        tapField(208);
        // Taking back returns both the item and the cable, turning the letter back to lower case.
        assertMessage(R.string.dynamite, R.string.and, R.string.cable, R.string.retrieved);
        assertStock(1, 0, 0, 1);
        tapField(210);
        assertMessage(R.string.bridge, R.string.and, R.string.cable, R.string.retrieved);
        assertStock(1, 1, 0, 2);
        tapField(212);
        assertMessage(R.string.tube, R.string.and, R.string.cable, R.string.retrieved);
        assertStock(1, 1, 1, 3);
        tapField(205);
        assertMessage(R.string.cable, R.string.retrieved);
        assertStock(1, 1, 1, 4);
        assertEquals("PeCemmwwrr", game.playfield.toString().substring(203, 213));

        // taking back by dragging from laid cable stops at the phone and at the prelaid cable
        tapField(205);
        // The tap lays cable on 205 again; the drag starting there takes that cable back but
        // refuses to go on into the phone, and likewise into the prelaid cable, so the stock ends
        // where it was before the tap.
        dragFields(205, 204);
        assertMessage(R.string.cantRetrieveFromPhone);
        tapField(205);
        dragFields(205, 206);
        assertMessage(R.string.cantRetrievePrelaid);
        assertEquals("PeC", game.playfield.toString().substring(203, 206));
        assertStock(1, 1, 1, 4);
    }

    @Test
    public void testNetScoresOnlyAConnectedNet() {
        Playfield p = play(board("+D1+B2+T0+C5++"));
        // Without phones there is no net, so testNet gives -1.
        assertEquals("no phone", -1, p.testNet());

        // Phones at 205 and 208 need cable on 206 and 207 to connect.
        p.fromString(board("+D1+B2+T0+C5++", 205, 'P', 208, 'P'), false, false);
        tapField(206);
        assertEquals(-1, p.testNet());
        assertEquals(1, p.getNumberOfConnectedPhones());
        tapRect(game.getGc().statusBar.testButton);
        // Lets the game's pending work run so the test button's result shows up in the status and
        // message.
        GameHost.run(1000);
        assertEquals(3, GameConstants.gameStatus);
        assertEquals(game.getRString(R.string.only) + " 1 " + game.getRString(R.string.of) + " 2 "
                + game.getRString(R.string.areConnected), p.lastMessage);

        tapField(207);
        // Score is unused dynamite, bridges and tubes at two each plus the cable left: (1 + 2 + 0)
        // * 2 + 3 = 9 after laying two of five.
        assertEquals((1 + 2 + 0) * 2 + 3, p.testNet());
        assertTrue(p.isSolved());
        tapRect(game.getGc().statusBar.testButton);
        GameHost.run(1000);
        assertEquals(GameConstants.IN_AFTERGAME, GameConstants.gameStatus);
        // Passing the test ends the level and records its score of 9.
        assertEquals(9, game.level.getScore(1));
    }

    private static Set<Integer> neighbours(int n) {
        // Builds a single field on its own just to read its neighbour list.
        Field f = new Field(n, false);
        Set<Integer> set = new HashSet<>();
        for (int i = 0; i < f.numberOfNeighbours; i++) {
            set.add(f.neighbour[i]);
        }
        return set;
    }

    @Test
    public void neighboursFollowTheHexGridAndItsEdges() {
        // Fields run down columns of 20, so the corner fields 1, 20, 1221 and 1240 have only two
        // or three neighbours.
        assertEquals(Set.of(2, 21, 22), neighbours(1));
        assertEquals(Set.of(19, 40), neighbours(20));
        assertEquals(Set.of(1201, 1222), neighbours(1221));
        assertEquals(Set.of(1219, 1220, 1239), neighbours(1240));
        assertEquals(Set.of(1, 22, 41), neighbours(21));
        assertEquals(Set.of(19, 20, 39, 59, 60), neighbours(40));
        // column 10 sits half a field lower than column 11
        assertEquals(Set.of(185, 186, 204, 206, 225, 226), neighbours(205));
        assertEquals(Set.of(204, 205, 224, 226, 244, 245), neighbours(225));
        // Every neighbour of every field must be a valid field number and must list the field
        // back.
        for (int n = 1; n <= Playfield.MAX_FIELDS; n++) {
            for (int m : neighbours(n)) {
                assertTrue(n + " -> " + m, m >= 1 && m <= Playfield.MAX_FIELDS && neighbours(m).contains(n));
            }
        }
    }

    @Test
    public void aTouchHitsTheFieldUnderItOrNone() {
        Playfield p = play(board("+D0+B0+T0+C10++"));
        String before = p.toString();
        // Half a hex height less one puts the taps just inside a field's top and bottom edges.
        int edge = game.getGc().hexFieldHeight / 2 - 1;
        for (int n : new int[] {1, 20, 1221, 1240, 205, 225}) {
            // Only the inventory contains "C10", so the expected board differs from the start by
            // one cable used and field n laid.
            StringBuilder expected = new StringBuilder(before.replace("C10", "C9"));
            expected.setCharAt(n - 1, 'E');
            int[] c = centre(game, n);
            // the centre, and just inside the top and bottom edges
            for (int y : new int[] {c[1], c[1] - edge, c[1] + edge}) {
                GameHost.tap(game, c[0], y);
                assertEquals("field " + n + " at " + y, expected.toString(), p.toString());
                // The second tap on the same spot takes the cable back, so each field and height
                // starts from the same board.
                GameHost.tap(game, c[0], y);
                assertEquals(before, p.toString());
            }
        }
        // above and below the map, in the field area, and in the panel under it
        GraphicsConstants gc = game.getGc();
        // Points just inside the top and bottom of the field area but off the map, and one near
        // the bottom of the screen in the panel.
        int[][] outside = {{640, gc.fieldYOffset + 1}, {640, gc.fieldYOffset + gc.fieldHeight - 1}, {640, gc.gameHeight - 5}};
        for (int[] touch : outside) {
            // None of these points may lie on the test button, so a tap there cannot start a net
            // test.
            assertFalse(gc.statusBar.testButton.contains(touch[0], touch[1]));
            assertFalse(p.onTouch(touch[0], touch[1], gc));
            GameHost.tap(game, touch[0], touch[1]);
            assertEquals(before, p.toString());
        }
    }

    @Test
    public void boardTextRoundTripsWithInventoryAndReadsBestScoreOnlyWhenAsked() {
        game = GameHost.start().get();
        Playfield p = game.playfield;
        String level = game.level.getLevel(9);
        // Passing true reads the best score after the semicolon, 17 for this level.
        p.fromString(level, true, false);
        assertEquals(level.substring(0, level.indexOf(';')), p.toString());
        assertTrue(p.toString().endsWith("+D0+B2+T1+C75++"));
        assertStock(0, 2, 1, 75);
        assertEquals(17, p.bestScore);
        assertEquals(3, p.getNumberOfPhones());

        // With false the ";4" is ignored and the best score read earlier stays.
        p.fromString(level.replace(";17", ";4"), false, false);
        assertEquals(17, p.bestScore);
        p.fromString(level.replace(";17", ";4"), true, false);
        assertEquals(4, p.bestScore);

        // A board with laid letters in each terrain and a changed inventory must write back
        // unchanged.
        String laid = board("+D3+B0+T7+C12++", 1, 'E', 2, 'M', 3, 'W', 4, 'R', 5, 'P', 6, 'C', 7, 'm', 1240, 'E');
        p.fromString(laid, false, false);
        assertEquals(laid, p.toString());
        assertStock(3, 0, 7, 12);
    }

    @Test
    public void undoTakesBackWholeGesturesNewestFirstAndKeepsTwenty() {
        Playfield p = play(board("+D0+B0+T0+C30++"));
        String start = p.toString();
        // The third control button is the one these tests use as undo.
        Rect undo = game.getGc().controlButtonBar.controlButton[2];

        // One drag lays five cables, and a single undo must take back all five.
        dragFields(301, 305);
        assertEquals("EEEEE", p.toString().substring(300, 305));
        assertEquals(25, p.Cable);
        tapRect(undo);
        assertMessage(R.string.undoDone);
        assertEquals(start, p.toString());

        String[] after = new String[22];
        after[0] = start;
        for (int move = 1; move <= 21; move++) {
            // Twenty-one single taps, with the board text after each move kept for comparison.
            tapField(400 + move);
            after[move] = p.toString();
        }
        // Twenty undos walk back through moves 21 to 2, each restoring the board seen before that
        // move.
        for (int move = 21; move >= 2; move--) {
            assertEquals(after[move], p.toString());
            tapRect(undo);
            assertMessage(R.string.undoDone);
        }
        // the first of 21 moves fell out of the buffer
        assertEquals(after[1], p.toString());
        tapRect(undo);
        assertMessage(R.string.noUndo);
        assertEquals(after[1], p.toString());
        // Only the first move's cable remains laid, so 29 of 30 are left.
        assertEquals(29, p.Cable);
    }
}
