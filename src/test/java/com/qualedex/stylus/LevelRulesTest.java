/*
 * Robolectric tests of the level list and score keeping in Level, and of the per-pack tallies in
 * LevelPack. Most tests read the raw level resource into a fresh Level through levels(), then
 * drive setScore and setBestScore, save and reload scores, or parse every level line through a
 * Playfield. The assertions pin down that scores only rise, that level numbers outside 1 to
 * MAX_NUMBER_OF_LEVELS are ignored on write and read back as -1 or "failure", that scores persist
 * as two files of one line per level, and that each level line round-trips as board text.
 */
package com.qualedex.stylus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {
    /**
     * The Robolectric application serves both to open R.raw.level and as the owner of the files
     * directory that saveScores and loadScores use.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new Level, so tests never share score state in memory.
     */
    private Level levels() {
        Level level = new Level();
        level.readLevelFromFile(context, R.raw.level);
        return level;
    }

    @Test
    public void scoresStartUnsolvedAndOnlyRise() {
        Level level = levels();
        assertEquals(Level.MAX_NUMBER_OF_LEVELS, level.levelsAvailable);
        // A freshly read level reports -1, which the assertions treat as unsolved and not perfect.
        assertEquals(-1, level.getScore(1));
        assertFalse(level.isSolved(1));
        assertFalse(level.isPerfectScore(1));

        level.setScore(0, 1);
        assertTrue("a score of 0 solves", level.isSolved(1));
        level.setScore(10, 1);
        // Lower scores after 10, including -1, must not replace it, so setScore keeps the highest
        // score seen.
        level.setScore(5, 1);
        level.setScore(-1, 1);
        assertEquals(10, level.getScore(1));
        assertFalse("no best score known", level.isPerfectScore(1));

        level.setBestScore(12, 1);
        // Best scores rise the same way: 12 then 8 leaves 12, and perfect then needs a score of at
        // least 12, so 10 fails, 12 passes and 14 passes.
        level.setBestScore(8, 1);
        assertEquals(12, level.getBestScore(1));
        assertFalse(level.isPerfectScore(1));
        level.setScore(12, 1);
        assertTrue(level.isPerfectScore(1));
        level.setScore(14, 1);
        assertTrue("beating the best score is perfect too", level.isPerfectScore(1));

        level.setBestScore(9, 2);
        assertFalse("best score alone", level.isPerfectScore(2));

        // Zero, a negative number and one past the last level are all outside the range, so writes
        // are dropped and every read gives the unset value.
        for (int outside : new int[] {0, -3, Level.MAX_NUMBER_OF_LEVELS + 1}) {
            level.setScore(50, outside);
            level.setBestScore(50, outside);
            assertEquals(-1, level.getScore(outside));
            assertEquals(-1, level.getBestScore(outside));
            assertFalse(level.isSolved(outside));
            assertFalse(level.isPerfectScore(outside));
            assertEquals("failure", level.getLevel(outside));
        }
    }

    @Test
    public void scoresAreSavedToTwoFilesAndReadBack() throws IOException {
        // Relies on no score files existing yet, so loadScores reports false.
        assertFalse("no files yet", levels().loadScores(context));

        Level level = levels();
        level.setScore(7, 1);
        level.setBestScore(9, 1);
        level.setScore(11, 30);
        level.setBestScore(11, 30);
        assertTrue(level.saveScores(context));
        File scores = new File(context.getFilesDir(), GameConstants.HIGHSCORE_FILE);
        File best = new File(context.getFilesDir(), GameConstants.BESTSCORE_FILE);
        // Both files hold a line for every level, including the unset ones.
        assertEquals(Level.MAX_NUMBER_OF_LEVELS, Files.readAllLines(scores.toPath()).size());
        assertEquals(Level.MAX_NUMBER_OF_LEVELS, Files.readAllLines(best.toPath()).size());

        Level read = levels();
        assertTrue(read.loadScores(context));
        assertEquals(7, read.getScore(1));
        assertEquals(9, read.getBestScore(1));
        assertFalse(read.isPerfectScore(1));
        assertTrue(read.isPerfectScore(30));
        assertEquals(-1, read.getScore(2));

        // Replaces the score file with three lines whose second is not a number, leaving the best
        // score file as saved.
        try (FileOutputStream out = new FileOutputStream(scores)) {
            out.write("7\nbroken\n5\n".getBytes(StandardCharsets.UTF_8));
        }
        Level broken = levels();
        // Loading still succeeds: the bad line reads as -1 (unsolved), the line after it still
        // reads 5, and level 30's best score of 11 comes from the untouched file.
        assertTrue(broken.loadScores(context));
        assertEquals(7, broken.getScore(1));
        assertEquals(-1, broken.getScore(2));
        assertFalse(broken.isSolved(2));
        assertEquals(5, broken.getScore(3));
        assertEquals(11, broken.getBestScore(30));
    }

    @Test
    public void everyLevelLineParsesIntoABoard() throws IOException {
        // A started Game supplies both the loaded Level and the game a Playfield needs.
        Game game = GameHost.start().get();
        Level level = game.level;
        List<String> lines = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.level), StandardCharsets.UTF_8)).lines().toList();
        assertEquals(Level.MAX_NUMBER_OF_LEVELS, lines.size());
        assertEquals(lines.size(), level.levelsAvailable);
        // Each line is 1240 field letters, then dynamite, bridge, tube and cable counts, "++", a
        // semicolon and the best score captured as group 5.
        Pattern format = Pattern.compile("[emwrpcEMWRPC]{1240}\\+D(\\d+)\\+B(\\d+)\\+T(\\d+)\\+C(\\d+)\\+\\+;(\\d+)");
        Playfield p = new Playfield(false, game);
        for (int n = 1; n <= level.levelsAvailable; n++) {
            String line = level.getLevel(n);
            assertEquals(lines.get(n - 1), line);
            Matcher m = format.matcher(line);
            assertTrue("level " + n, m.matches());
            p.fromString(line, true, false);
            // The board text a Playfield writes back equals the line up to the semicolon, so the
            // best score is not part of it.
            assertEquals("level " + n, line.substring(0, line.indexOf(';')), p.toString());
            int best = Integer.parseInt(m.group(5));
            assertEquals("level " + n, best, p.bestScore);
            assertTrue("level " + n + " has phones to connect", p.getNumberOfPhones() >= 2);
            assertTrue("level " + n + " has cable to lay", p.Cable > 0);
            // Unused dynamite, bridges and tubes count two each plus the cable left; for D1 B2 T0
            // C5 that is 11, and a level's best score must lie below that untouched total.
            int allLeft = (p.Dynamite + p.Bridges + p.Tubes) * 2 + p.Cable;
            assertTrue("level " + n + " best score within its inventory", best >= 0 && best < allLeft);
        }
    }

    @Test
    public void packsCountSolvedAndPerfectLevels() {
        Level level = levels();
        // Levels 1 to 15 each get a score equal to their best, so the first pack of fifteen is all
        // solved and perfect.
        for (int n = 1; n <= 15; n++) {
            level.setScore(n, n);
            level.setBestScore(n, n);
        }
        // Level 16 scores 3 against a best of 4, so it counts as solved but keeps pack 1 from
        // being perfect; level 30 is the other solved level there.
        level.setScore(3, 16);
        level.setBestScore(4, 16);
        level.setScore(8, 30);
        level.setBestScore(8, 30);
        LevelPack packs = new LevelPack(level);
        packs.calcScores();
        assertEquals(15, packs.levelsSolved(0));
        assertTrue(packs.isPerfectScore(0));
        assertEquals(2, packs.levelsSolved(1));
        assertFalse(packs.isPerfectScore(1));
        assertEquals("nothing solved in pack 3", 0, packs.levelsSolved(2));
        assertFalse(packs.isPerfectScore(14));

        // Raising level 7's best above its score of 7 leaves the solved count at 15 but breaks the
        // pack's perfect mark once calcScores recomputes the tallies.
        level.setBestScore(30, 7);
        packs.calcScores();
        assertEquals(15, packs.levelsSolved(0));
        assertFalse("level 7 fell short of a new best score", packs.isPerfectScore(0));
        assertEquals(2, packs.levelsSolved(1));
    }
}
