package com.qualedex.stylus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

/**
 * The host's part of starting Game under Robolectric, shared by the start and the tests: a fresh
 * process's game state, a device with a web browser and media playback, the game loop driven by
 * the UI thread, and touches, keys and screenshots.
 */
public final class GameHost {
    private GameHost() {
    }

    /** Starts Game as a new process would, without saved state. */
    public static ActivityController<Game> start() {
        return start(null);
    }

    /** Starts Game, restoring the saved state if there is one. */
    public static ActivityController<Game> start(Bundle savedState) {
        GameConstants.SINGLE_THREADED = true;
        GameConstants.gameStatus = 2;
        GameConstants.desiredGameStatus = 2;
        GameConstants.IS_LOCKED = true;
        GameConstants.playfieldInfoShown = false;
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browse, browser);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class);
        if (savedState == null) {
            controller.setup();
        } else {
            controller.setup(savedState);
        }
        run(50);
        return controller;
    }

    /** Lets the game run for the given milliseconds. */
    public static void run(long millis) {
        for (long done = 0; done < millis; done += 16) {
            ShadowLooper.idleMainLooper(Math.min(16, millis - done), TimeUnit.MILLISECONDS);
        }
    }

    public static void tap(Game game, int x, int y) {
        touch(game, MotionEvent.ACTION_DOWN, x, y);
        touch(game, MotionEvent.ACTION_UP, x, y);
        run(50);
    }

    public static void drag(Game game, int x1, int y1, int x2, int y2) {
        touch(game, MotionEvent.ACTION_DOWN, x1, y1);
        int moves = Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 5);
        for (int i = 1; i <= moves; i++) {
            touch(game, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves);
        }
        touch(game, MotionEvent.ACTION_UP, x2, y2);
        run(50);
    }

    private static void touch(Game game, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        game.getGameView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The screen position of a field's centre (field index 0..1239, as in Field.setCoordinates). */
    public static int[] fieldCentre(Game game, int field) {
        GraphicsConstants gc = game.getGc();
        int column = field / Playfield.ROWS;
        int row = field % Playfield.ROWS;
        int x = gc.fieldXOffset + gc.innerFieldXOffset + column * gc.hexFieldWidth + gc.hexFieldWidth / 2;
        int y = gc.fieldYOffset + gc.innerFieldYOffset + row * (gc.hexFieldHeight + gc.hexFieldMargin)
                + (column % 2 == 0 ? gc.hexFieldHeight / 2 : 0) + gc.hexFieldHeight / 2;
        return new int[] {x, y};
    }

    /** Touches a field. */
    public static void tapField(Game game, int field) {
        int[] centre = fieldCentre(game, field);
        tap(game, centre[0], centre[1]);
    }

    /** Presses and releases the back key. */
    public static void back(Game game) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(50);
    }

    /** The dialog that shows, or null. */
    public static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The first view of the given type in a window's view tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible views in a window, in order. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 || view.getVisibility() != View.VISIBLE ? "" : "[" + text + "] ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * What the screen shows: the window, with the surface's last frame under the views that lie
     * over the game view (as on a device) and a showing dialog over it all.
     */
    public static Bitmap screenshot(Game game) {
        View decor = game.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        View gameView = game.getGameView();
        ShadowBitmapSurfaceView surface = Shadow.extract(gameView);
        if (surface.getBitmap() != null) {
            int[] location = new int[2];
            gameView.getLocationInWindow(location);
            canvas.drawBitmap(surface.getBitmap(), location[0], location[1], null);
            for (View child = gameView; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
                ViewGroup parent = (ViewGroup) child.getParent();
                for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                    View over = parent.getChildAt(i);
                    if (over.getVisibility() == View.VISIBLE) {
                        over.getLocationInWindow(location);
                        canvas.save();
                        canvas.translate(location[0], location[1]);
                        over.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        }
        Dialog dialog = showingDialog();
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            int width = Math.min(screen.getWidth(), Math.max(dialogView.getWidth(), screen.getWidth() / 2));
            dialogView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
            dialogView.layout(0, 0, dialogView.getMeasuredWidth(), dialogView.getMeasuredHeight());
            canvas.save();
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        return screen;
    }
}
