/*
 * Pins the rules under the jobs: header zones, the eraser's links to menus, the width floor,
 * colour wrap, the additive brush, shape-bar toggling and commit, failed picture loads, About's
 * return, saving on API 28 and the API range that asks for storage. Tests that set SDK_INT do so
 * before launch() and rely on restoreApiLevel to undo it.
 */
package com.peltevik.andrpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends PaintTestBase {

    @Test
    public void headerZonesClearEraserAndTheGapThatDraws() {
        start();
        // Midpoint between the eraser third's end and the menu square's start: xmax 480 and header
        // 86 give (320 + 394) / 2 = 357.
        float gap = (xmax * 2 / 3 + xmax - header) / 2.0F;
        // The drag starts inside the header at that gap and runs down into the canvas.
        drag(gap, header / 2.0F, gap, 200);
        assertEquals("a touch between two thirds and the menu square draws",
                rgb(PEN), rgb(frame().getPixel((int) gap, 150)));

        clear();
        Bitmap frame = frame();
        // The clear tap also blacks out the stroke made from the gap.
        assertEquals(rgb(BLACK), rgb(frame.getPixel((int) gap, 150)));
        assertFalse("the left third clears and leaves the eraser off",
                shows(frame, xmax / 3, 0, xmax * 2 / 3, header, LABEL_ON));
        // The clear tap opens no dialog, so it missed the menu square.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eraserKeepsTheBrushAndIsLeftByMenusOtherThanBrush() {
        start();
        menu(BRUSH);
        // Slot 3 is the shadow brush.
        brushSlot(3);
        eraser();
        menu(BRUSH);
        assertTrue("brush keeps the eraser", shows(frame(), xmax / 3, 0, xmax * 2 / 3, header, LABEL_ON));
        eraser();
        drag(60, 200, 200, 200);
        // Turning the eraser off brings back the shadow brush: 10 pixels below the stroke is no
        // longer BACKGROUND.
        assertNotEquals("the shadow brush is back", rgb(BACKGROUND), rgb(frame().getPixel(140, 210)));

        eraser();
        // Picking Colour turns the eraser off without any eraser() call.
        menu(COLOUR);
        drag(60, 300, 200, 300);
        Bitmap frame = frame();
        assertFalse("colour leaves the eraser", shows(frame, xmax / 3, 0, xmax * 2 / 3, header, LABEL_ON));
        // assertNear rather than equality, since the shadow brush may tint the stroke; the shadow
        // 10 pixels below shows the brush survived.
        assertNear(PEN, frame.getPixel(100, 300));
        assertNotEquals(rgb(BACKGROUND), rgb(frame.getPixel(140, 310)));
    }

    @Test
    public void widthNeverGoesBelowZero() {
        start();
        menu(WIDTH);
        // Ten narrowing taps stop at 0 rather than going negative, so eight widening taps give
        // width 8, wide enough to colour 3 pixels below the line.
        for (int i = 0; i < 10; i++) tap(xmax / 2.0F, barY);
        for (int i = 0; i < 8; i++) tap(xmax * 5 / 6.0F, barY);
        drag(60, 200, 260, 200);
        assertEquals("width 8 after ten steps down to 0", rgb(PEN), rgb(frame().getPixel(160, 203)));
    }

    @Test
    public void colourChannelWrapsAfter250AndTheSwatchTapChangesNothing() {
        start();
        menu(COLOUR);
        int red = xmax / 3 + xmax / 12;
        int swatch = red + xmax / 3 + xmax / 6;
        tap(red, barY);
        tap(red, barY);
        tap(swatch, barY);
        // Red steps 200 to 250, then wraps to 0 rather than reaching 300; the swatch tap leaves
        // (0, 200, 100).
        assertEquals(rgb(Color.rgb(0, 200, 100)), rgb(frame().getPixel(swatch, barY)));
    }

    @Test
    public void brushTapPastTheFourthSlotIsAdditive() {
        start();
        menu(BRUSH);
        // Two pixels from the right edge, inside the bar's last fifth, beyond the four slots of
        // the other bars.
        tap(xmax - 2, barY);
        drag(60, 200, 260, 200);
        drag(170, 140, 170, 250);
        // Each stroke adds PEN to what is there: 200 + 200 saturates at 255 and 100 + 100 gives
        // 200.
        assertEquals("the crossing adds up", rgb(Color.rgb(255, 255, 200)), rgb(frame().getPixel(170, 200)));
    }

    @Test
    public void shapeBarTapsToggleAndAShapeIsCommittedOnceAboveTheBar() {
        start();
        menu(SHAPES);
        slot(2);
        // The second tap on the same slot leaves placing mode.
        slot(2);
        drag(60, 150, 200, 300);
        Bitmap frame = frame();
        // The top-right corner of the box stays BACKGROUND, so no rectangle was placed; the
        // freehand stroke's diagonal passes the centre.
        assertEquals("a second tap leaves placing mode: a stroke", rgb(BACKGROUND), rgb(frame.getPixel(190, 160)));
        assertEquals(rgb(PEN), rgb(frame.getPixel(130, 225)));

        slot(2);
        // The drag ends on barY, over the bottom bar.
        drag(60, 320, 120, barY);
        slot(2);
        // After the next slot tap (80, 340) is still BACKGROUND: a shape released over the bar is
        // never committed.
        assertEquals("a release over the bar commits nothing", rgb(BACKGROUND), rgb(frame().getPixel(80, 340)));

        slot(2);
        drag(60, 330, 120, 380);
        // A new down after the drag commits the rectangle; (160, 400) staying BACKGROUND shows the
        // touch drew no second one.
        touch(MotionEvent.ACTION_DOWN, 200, 420);
        frame = frame();
        assertEquals(rgb(PEN), rgb(frame.getPixel(80, 350)));
        assertEquals("committed once", rgb(BACKGROUND), rgb(frame.getPixel(160, 400)));
    }

    @Test
    public void picturesSlot4WaitsForADecodablePicture() throws Exception {
        start();
        menu(PICTURES);
        slot(4);
        drag(60, 150, 200, 300);
        // With no picture opened, slot 4 places nothing.
        assertEquals(rgb(BACKGROUND), rgb(frame().getPixel(130, 225)));

        File file = new File(activity.getCacheDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Bytes that no image decoder reads, saved under a .png name.
            out.write("not a picture".getBytes("UTF-8"));
        }
        pick(file);
        menu(PICTURES);
        slot(4);
        drag(60, 150, 200, 300);
        Bitmap frame = frame();
        assertEquals(rgb(BACKGROUND), rgb(frame.getPixel(130, 225)));
        // The failed load leaves slot 4 empty and its label unlit.
        assertFalse(shows(frame, (int) (xmax / 3 + 3 * lon), ymax - 30, xmax, ymax, LABEL_ON));
    }

    @Test
    public void aboutReturnsToThePreviousBottomMenu() {
        start();
        menu(ANIMALS);
        Bitmap animals = frame();
        menu(ABOUT);
        frame();
        // The first frame after About shows the panel; the second is the canvas with the bar
        // restored.
        Bitmap back = frame();
        for (int x = xmax / 3; x < xmax; x++) {
            // Every pixel of the bar row from xmax/3 on must match the Animals bar seen before
            // About.
            assertEquals("bar at " + x, rgb(animals.getPixel(x, barY)), rgb(back.getPixel(x, barY)));
        }
    }

    @Test
    public void saveOnApi28WritesToPublicPicturesAndNothingWhenUnmounted() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // Storage must be mounted for a file to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        menu(SAVE);
        // On API 28 the toast carries the full path of the written file.
        File saved = new File(ShadowToast.getTextOfLatestToast());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertTrue(saved.length() > 0);
        // The path is also handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.toString()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        int toasts = ShadowToast.shownToastCount();
        File[] files = saved.getParentFile().listFiles();
        menu(SAVE);
        // Unmounted, the save shows no toast and adds no file to the folder.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(files.length, saved.getParentFile().listFiles().length);
    }

    /** Builds the app at an API level and tells whether it asked for the storage permission. */
    boolean asksForStorage(int apiLevel) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", apiLevel);
        launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // False both when nothing was asked and when the first permission asked is another one.
        return request != null && request.requestedPermissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void permissionIsAskedOnlyOnApi23To28AndAnEmptyAnswerCloses() {
        // API 22 and 29 lie outside 23 to 28, so neither asks.
        assertFalse(asksForStorage(22));
        assertFalse(asksForStorage(29));
        assertTrue(asksForStorage(23));
        // An empty result array counts as a refusal and closes the app.
        activity.onRequestPermissionsResult(3333, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[0]);
        assertTrue(activity.isFinishing());

        assertTrue(asksForStorage(28));
        activity.onRequestPermissionsResult(3333, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
        // A grant lets the first draw run, so the canvas middle is BACKGROUND.
        assertEquals(rgb(BACKGROUND), rgb(frame().getPixel(xmax / 2, ymax / 2)));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the application holds the permission, a new launch on API 28 asks nothing.
        assertFalse("not asked again once granted", asksForStorage(28));
    }
}
