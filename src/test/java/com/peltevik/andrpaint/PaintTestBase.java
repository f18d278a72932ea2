/*
 * Builds MainActivity and turns user actions into coordinates and frames for the pixel tests.
 * launch() reads the display metrics and derives the layout fields once per activity; every touch,
 * slot, header and menu helper relies on them, so launch() or start() must come first. NATIVE
 * graphics mode makes frame() render real pixels, which shows() and assertNear() then read.
 */
package com.peltevik.andrpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Starts the app and acts on it as a user would: fingers, menu items and frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PaintTestBase {
    /**
     * Colours the app is expected to paint; all are opaque, as the exact ARGB comparison in
     * shows() needs.
     */
    static final int BACKGROUND = Color.rgb(0, 9, 0);
    static final int BLACK = Color.rgb(0, 0, 0);
    static final int PEN = Color.rgb(200, 200, 100);
    static final int BOX = Color.rgb(50, 50, 100);
    static final int LABEL_ON = Color.rgb(200, 200, 150);
    static final int LABEL_OFF = Color.rgb(100, 100, 50);
    static final int CLEAR_LABEL = Color.rgb(150, 150, 100);

    /**
     * Positions in the menu dialog's item list, passed as they are to clickOnItem.
     */
    static final int BRUSH = 0, WIDTH = 1, COLOUR = 2, SHAPES = 3, SHAPES2 = 4, PICTURES = 5,
            ANIMALS = 6, IMAGES = 7, OPEN = 8, SAVE = 9, ABOUT = 10, QUIT = 11;

    MainActivity activity;
    /** The display, the header's height, the bottom bar's middle line and its slot widths. */
    int xmax, ymax, header, barY;
    float lon, lonp;

    /** Puts back the API level that a test set before the app was built. */
    @After
    public void restoreApiLevel() {
        // SDK_INT is a static field shared by all tests in the JVM, so a value set by one test
        // would otherwise leak into the next.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
    }

    /** Launches the app and draws its first frame. */
    void start() {
        launch();
        frame();
    }

    void launch() {
        // setup() drives create, start, resume and visibility, so the decor view is laid out
        // before the metrics are read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        xmax = dm.widthPixels;
        ymax = dm.heightPixels;
        // 86 up to a width of 600, then scaled with the width: xmax 1200 gives 172.
        header = (int) (Math.max(1.0F, xmax / 600.0F) * 86);
        // Integer division: xmax 480 and ymax 800 give 800 - 48000/480/4 = 800 - 25 = 775.
        barY = ymax - xmax * 100 / 480 / 4;
        // The bar covers the right two thirds; xmax 480 gives lon 80 for four slots and lonp 64
        // for five.
        lon = xmax * 2.0F / 3.0F / 4.0F;
        lonp = xmax * 2.0F / 3.0F / 5.0F;
    }

    Bitmap frame() {
        // A new bitmap on each call, so a frame kept by a test is not overwritten by later ones.
        Bitmap frame = Bitmap.createBitmap(xmax, ymax, Bitmap.Config.ARGB_8888);
        // Drawing the decor view also runs the app's own drawing, so each frame() call can move
        // what the app shows forward.
        activity.getWindow().getDecorView().draw(new Canvas(frame));
        return frame;
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        // Recycling returns the event to the pool once it has been dispatched.
        event.recycle();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * A finger put down at the start, moved in ten steps to the end and lifted there, with the
     * frame that each move and the lift bring.
     */
    void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            frame();
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frame();
    }

    AlertDialog openMenu() {
        // (xmax - 10, 10) lies inside the menu square, since the header is at least 86 pixels
        // high.
        tap(xmax - 10, 10);
        // Null when no dialog has been shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void menu(int item) {
        shadowOf(openMenu()).clickOnItem(item);
    }

    /** Menu, Open, and a pick of the given file as the picker would hand it back. */
    void pick(File file) {
        menu(OPEN);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps slot 1 to 4 of a shapes or stamps bar. */
    void slot(int n) {
        // Centre of slot n: xmax 480 puts slot 1 at 200 and slot 4 at 440.
        tap(xmax / 3.0F + (n - 0.5F) * lon, barY);
    }

    /** Taps slot 1 to 5 of the brush bar. */
    void brushSlot(int n) {
        // With five slots, xmax 480 puts brush slot 1 at 192 and slot 5 at 448.
        tap(xmax / 3.0F + (n - 0.5F) * lonp, barY);
    }

    void clear() {
        tap(10, header / 2.0F);
    }

    void eraser() {
        tap(xmax / 2.0F, header / 2.0F);
    }

    static boolean shows(Bitmap frame, int left, int top, int right, int bottom, int color) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                // Exact ARGB match, stopping at the first hit; the right and bottom edges are
                // excluded.
                if (frame.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    static void assertNear(int expected, int actual) {
        // Sum of channel differences, alpha ignored: (200, 200, 100) against (190, 205, 110) gives
        // 25, which passes.
        int off = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(rgb(expected) + " ~ " + rgb(actual), off < 40);
    }

    static String rgb(int color) {
        // Drops alpha and prints channels, so failures read as three numbers.
        return Color.red(color) + "," + Color.green(color) + "," + Color.blue(color);
    }
}
