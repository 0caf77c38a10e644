/*
 * Runs Game under Robolectric and plays a script of steps read from the "steps" property,
 * reporting after the start and after each step. Each report saves a screenshot and prints one
 * line of game state, followed by details of any showing dialog, any started activity, new log
 * lines and the latest toast. Step handlers that act on a dialog read it from
 * GameHost.showingDialog, which is captured before the step runs. "recreate" swaps in a new
 * controller, so every later step and report uses the recreated Game.
 */
package com.qualedex.stylus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs Game under Robolectric (the host) and applies the steps of the system property
 * "steps", separated by ';': tap X Y, drag X1 Y1 X2 Y2, back, wait MS, recreate (the activity is
 * destroyed and created again from its saved state, as after process death), and for a showing
 * dialog item N, yes, no, click ID. After the start and after each step it writes the screen to
 * target/screenshots/step-N.png and prints the game status, the status bar's message and counts,
 * what a dialog (and its web page) or toast shows and an activity that the game started. Not part of
 * the test suite: mvn -q test -Dtest=StartApp -Dsteps="tap 640 400"
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * How many of the game's log lines earlier reports already printed, so each report prints only
     * the lines added since.
     */
    private int logsShown;
    /**
     * Replaced by the "recreate" step, so steps and reports always go through controller.get() and
     * not through a Game kept from before.
     */
    private ActivityController<Game> controller;

    @Test
    public void start() throws IOException {
        controller = GameHost.start();
        // Extra running time after GameHost.start's own 50 ms, so the start screen is settled
        // before screenshot 0.
        GameHost.run(500);
        report(controller.get(), 0, "start");
        // For example "tap 640 400 ; back" gives ["tap 640 400", "back"]. An unset property gives
        // [""], which the loop skips. Report numbers follow the index, so "a;;b" reports b as
        // number 3.
        String[] steps = System.getProperty("steps", "").trim().split("\\s*;\\s*");
        for (int i = 0; i < steps.length; i++) {
            if (!steps[i].isEmpty()) {
                step(controller.get(), steps[i].split("\\s+"));
                report(controller.get(), i + 1, steps[i]);
            }
        }
        controller.pause().stop().destroy();
    }

    private void step(Game game, String[] words) {
        // Taken before the step acts; "item", "yes", "no" and "click" need a dialog to be showing
        // at this point.
        Dialog dialog = GameHost.showingDialog();
        switch (words[0]) {
            case "tap":
                GameHost.tap(game, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                break;
            case "drag":
                GameHost.drag(game, Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                        Integer.parseInt(words[3]), Integer.parseInt(words[4]));
                break;
            case "back":
                GameHost.back(game);
                break;
            case "wait":
                GameHost.run(Long.parseLong(words[1]));
                break;
            case "recreate":
                // State is saved before destroy, as the system does. ShadowDialog.reset drops the
                // destroyed activity's dialogs so showingDialog cannot report one of them. The new
                // activity is restored through GameHost.start, which resets the game constants
                // first.
                Bundle saved = new Bundle();
                controller.saveInstanceState(saved);
                controller.pause().stop().destroy();
                ShadowDialog.reset();
                controller = GameHost.start(saved);
                break;
            case "item":
                ListView list = GameHost.find(dialog.getWindow().getDecorView(), ListView.class);
                int position = Integer.parseInt(words[1]);
                // The list child at the same index is passed as the clicked view, and the position
                // doubles as the row id.
                list.performItemClick(list.getChildAt(position), position, position);
                break;
            case "yes":
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            case "no":
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "click":
                // Looks up an ID name such as "button_adult" in the app's resources and clicks
                // that view in the dialog.
                dialog.findViewById(game.getResources().getIdentifier(words[1], "id", game.getPackageName())).performClick();
                break;
            default:
                // An unknown word stops the run at this step.
                throw new IllegalArgumentException("unknown step: " + String.join(" ", words));
        }
        // Gives the game 300 ms to react before the report.
        GameHost.run(300);
    }

    private void report(Game game, int number, String step) throws IOException {
        // Relative to the working directory, which is the project directory under mvn; mkdirs
        // creates target/screenshots when needed.
        File out = new File("target/screenshots/step-" + number + ".png").getAbsoluteFile();
        out.getParentFile().mkdirs();
        Bitmap screen = GameHost.screenshot(game);
        try (FileOutputStream file = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        // Example: "[1] tap 640 400 -> status 2, message "...", cable 5 bridges 0 dynamite 0 tubes
        // 0, screen /…/step-1.png".
        StringBuilder text = new StringBuilder("[" + number + "] " + step + " -> status " + GameConstants.gameStatus
                + ", message \"" + game.playfield.lastMessage + "\", cable " + game.playfield.Cable + " bridges "
                + game.playfield.Bridges + " dynamite " + game.playfield.Dynamite + " tubes " + game.playfield.Tubes
                + ", screen " + out);
        Dialog dialog = GameHost.showingDialog();
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            text.append("\n    dialog: ").append(GameHost.texts(decor));
            ListView list = GameHost.find(decor, ListView.class);
            if (list != null) {
                ListAdapter adapter = list.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    text.append("\n    item ").append(i).append(": ").append(adapter.getItem(i));
                }
            }
            WebView page = GameHost.find(decor, WebView.class);
            if (page != null) {
                text.append("\n    web page: ").append(shadowOf(page).getLastLoadedUrl());
            }
        }
        // Taking the next started activity removes it from the shadow's queue, so each activity is
        // reported only once.
        Intent started = shadowOf(game).getNextStartedActivity();
        if (started != null) {
            text.append("\n    started: ").append(started.getAction()).append(" ").append(started.getData());
        }
        // Lists only the log lines of the game's own tag.
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(GameConstants.LOG_NAME);
        for (ShadowLog.LogItem log : logs.subList(logsShown, logs.size())) {
            text.append("\n    log: ").append(log.msg);
        }
        logsShown = logs.size();
        // The latest toast stays the latest until another one shows, so the same text can appear
        // in several reports.
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            text.append("\n    last toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        System.out.println(text);
    }
}
