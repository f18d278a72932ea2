/*
 * Exercises each job of the paint app through real touches and menu clicks and checks the pixels
 * that result. Every test begins with start() or launch() from PaintTestBase, which builds
 * MainActivity and fills xmax, ymax, header, barY and lon, so every coordinate below is derived
 * from the display and holds on any screen size. Touches go to activity.dispatchTouchEvent, menu
 * picks go through the shadow of the newest AlertDialog, and assertions read the bitmap that
 * frame() renders from the decor view. A fresh start leaves the canvas at BACKGROUND, while
 * clear() turns it BLACK, so tests that use place() expect BLACK wherever nothing was drawn.
 */
package com.peltevik.andrpaint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

/** One short test for each job of the app, started as a user starts it. */
public class JobsTest extends PaintTestBase {

    @Test
    public void startShowsCanvasHeaderMenuButtonAndShapes2Bar() {
        start();
        Bitmap frame = frame();
        // Before any clear the canvas middle is BACKGROUND, which differs from BLACK only in its
        // green channel.
        assertEquals(rgb(BACKGROUND), rgb(frame.getPixel(xmax / 2, ymax / 2)));
        // The pixel 5 in from the left, halfway down the header, lies in the header's left third
        // and must be BOX, not canvas.
        assertEquals(rgb(BOX), rgb(frame.getPixel(5, header / 2)));
        // shows() needs only one pixel of exactly CLEAR_LABEL in the left third, so any text drawn
        // in that colour passes.
        assertTrue("Clear", shows(frame, 0, 0, xmax / 3, header, CLEAR_LABEL));
        // The middle third holds the eraser label, unlit at start; eraser() is what turns it to
        // LABEL_ON.
        assertTrue("eraser label", shows(frame, xmax / 3, 0, xmax * 2 / 3, header, LABEL_OFF));
        for (int n = 0; n < 6; n++) {
            // Six rows down the middle of the menu square at the right end of the header; the row
            // is scaled by header/86, so a header of 86 samples y = 16, 24, and so on up to 56.
            int bar = frame.getPixel(xmax - header / 2, (int) ((16 + 8 * n) * header / 86.0F));
            // A bar pixel is any grey with red equal to blue and above zero; green is not checked.
            assertTrue("menu bar " + n, Color.red(bar) > 0 && Color.red(bar) == Color.blue(bar));
        }
        assertEquals(rgb(BOX), rgb(frame.getPixel(xmax - 3, barY)));
        for (int n = 0; n < 4; n++) {
            // Slot n, counted from 0 here, starts at xmax/3 + n*lon; with xmax 480 and lon 80 the
            // four slots start at 160, 240, 320 and 400.
            int left = (int) (xmax / 3 + n * lon);
            // Only the bottom 30 rows are searched, so each of the four slot labels must be drawn
            // unlit in that band at start.
            assertTrue("label " + n, shows(frame, left, ymax - 30, (int) (left + lon), ymax, LABEL_OFF));
        }
    }

    @Test
    public void freehandDrawsInTheCurrentColourAndWidth() {
        start();
        drag(60, 200, 260, 200);
        Bitmap frame = frame();
        assertEquals(rgb(PEN), rgb(frame.getPixel(160, 200)));
        // The stroke runs along y = 200 and the pixel 6 below stays BACKGROUND, so the default
        // width must not reach y = 206.
        assertEquals(rgb(BACKGROUND), rgb(frame.getPixel(160, 206)));
    }

    @Test
    public void clearBlacksOutTheCanvasAndKeepsHeaderAndBar() {
        start();
        drag(60, 200, 260, 200);
        // Clearing after a stroke shows that drawn pixels go black too, while the header fill and
        // the bar labels survive.
        clear();
        Bitmap frame = frame();
        assertEquals(rgb(BLACK), rgb(frame.getPixel(160, 200)));
        assertEquals(rgb(BLACK), rgb(frame.getPixel(xmax / 2, ymax / 2)));
        assertEquals(rgb(BOX), rgb(frame.getPixel(5, header / 2)));
        assertTrue(shows(frame, xmax / 3, ymax - 30, xmax, ymax, LABEL_OFF));
    }

    @Test
    public void eraserPaintsBlackWideAndLeavingItRestoresThePen() {
        start();
        drag(60, 200, 260, 200);
        eraser();
        Bitmap frame = frame();
        // Turning the eraser on shows at once: the middle header third must now hold LABEL_ON.
        assertTrue("label brightens", shows(frame, xmax / 3, 0, xmax * 2 / 3, header, LABEL_ON));
        drag(160, 150, 160, 250);
        frame = frame();
        assertEquals(rgb(BLACK), rgb(frame.getPixel(160, 200)));
        // The vertical drag crosses the earlier pen line at (160, 200); (170, 180) lies 10 pixels
        // beside the drag, so the eraser must paint at least that wide.
        assertEquals(rgb(BLACK), rgb(frame.getPixel(170, 180)));

        // A second eraser() turns it off again.
        eraser();
        drag(60, 300, 260, 300);
        frame = frame();
        assertFalse(shows(frame, xmax / 3, 0, xmax * 2 / 3, header, LABEL_ON));
        // The next stroke is back in PEN and back to the old narrow width, as y = 306 stays
        // BACKGROUND.
        assertEquals(rgb(PEN), rgb(frame.getPixel(100, 300)));
        assertEquals(rgb(BACKGROUND), rgb(frame.getPixel(100, 306)));
    }

    @Test
    public void menuButtonOpensTheMenuWithItsTwelveItems() {
        start();
        ShadowAlertDialog dialog = shadowOf(openMenu());
        assertEquals("Menu", dialog.getTitle().toString());
        assertEquals(R.drawable.ic_launcher, dialog.getIconId());
        String[] items = new String[dialog.getItems().length];
        for (int i = 0; i < items.length; i++) items[i] = dialog.getItems()[i].toString();
        // This order is what the index constants BRUSH to QUIT in PaintTestBase rely on, because
        // menu(item) clicks by position; reordering the items breaks every test that opens a menu.
        assertArrayEquals(new String[] {"Brush", "Width", "Colour", "Shapes", "Shapes 2", "Pictures",
                "Animals", "Images", "Open", "Save", "About", "Quit"}, items);
    }

    @Test
    public void brushesBlurShadowOuterBlurAndPlain() {
        start();
        menu(BRUSH);
        // Slots follow brushSlot's five-way split of the bar; going by the asserts below, 2 is
        // blur, 3 shadow, 4 outer blur and 1 plain, each stroked on its own row so none overlap.
        brushSlot(2);
        drag(60, 150, 260, 150);
        brushSlot(3);
        drag(60, 250, 200, 250);
        brushSlot(4);
        drag(60, 350, 260, 350);
        brushSlot(1);
        drag(60, 400, 260, 400);
        Bitmap frame = frame();
        int blurEdge = frame.getPixel(160, 156);
        // Six pixels below the blur stroke the colour must be neither untouched nor full PEN, a
        // soft blended edge.
        assertNotEquals("blur spreads", rgb(BACKGROUND), rgb(blurEdge));
        assertNotEquals("blur is soft", rgb(PEN), rgb(blurEdge));
        // The blur's middle keeps some pen light: red above 15 out of PEN's 200.
        assertTrue("blur lights its middle", Color.red(frame.getPixel(160, 150)) > 15);
        // The shadow stroke ends at x 200; (140, 260) lies 10 pixels below it, where only a shadow
        // can reach.
        assertNotEquals("shadow", rgb(BACKGROUND), rgb(frame.getPixel(140, 260)));
        // The outer blur leaves its own centre line near BACKGROUND, within assertNear's
        // tolerance, and lights the edge 5 pixels off.
        assertNear(BACKGROUND, frame.getPixel(160, 350));
        assertNotEquals("outer blur edge", rgb(BACKGROUND), rgb(frame.getPixel(160, 355)));
        assertEquals(rgb(PEN), rgb(frame.getPixel(160, 400)));
        // The plain brush has neither blur nor shadow, so 10 pixels below and 20 to the side stays
        // untouched.
        assertEquals("plain has no shadow", rgb(BACKGROUND), rgb(frame.getPixel(180, 410)));
    }

    @Test
    public void widthWidensAndNarrowsBarLineAndStrokes() {
        start();
        menu(WIDTH);
        // Five taps at the centre of the bar's last sixth widen the pen.
        for (int i = 0; i < 5; i++) tap(xmax * 5 / 6.0F, barY);
        drag(60, 200, 260, 200);
        Bitmap frame = frame();
        assertEquals(rgb(PEN), rgb(frame.getPixel(160, 203)));
        assertEquals("bar sample line", rgb(PEN), rgb(frame.getPixel(xmax / 2, barY + 3)));

        // Seven taps at the bar's middle narrow it by two more taps than it was widened, so the
        // same two offsets fall back to BACKGROUND and BOX.
        for (int i = 0; i < 7; i++) tap(xmax / 2.0F, barY);
        drag(60, 300, 260, 300);
        frame = frame();
        assertEquals(rgb(BACKGROUND), rgb(frame.getPixel(160, 303)));
        assertEquals(rgb(BOX), rgb(frame.getPixel(xmax / 2, barY + 3)));
    }

    @Test
    public void colourCirclesStepTheChannelsBy50() {
        start();
        menu(COLOUR);
        // xmax/3 + xmax/12 is the centre of the first sixth-wide cell after the bar's start; red +
        // xmax/3 is two cells further and red + xmax/2 is the last cell, the swatch. With xmax 480
        // these are 200, 360 and 440.
        int red = xmax / 3 + xmax / 12;
        tap(red, barY);
        tap(red + xmax / 3, barY);
        Bitmap frame = frame();
        // PEN is (200, 200, 100); the first tap adds 50 to red and the second 50 to blue, giving
        // (250, 200, 150).
        int colour = Color.rgb(250, 200, 150);
        assertEquals("swatch", rgb(colour), rgb(frame.getPixel(red + xmax / 3 + xmax / 6, barY)));
        drag(60, 200, 260, 200);
        frame = frame();
        assertEquals(rgb(colour), rgb(frame.getPixel(160, 200)));
    }

    /** Clears the canvas, picks a bar slot and drags a shape or stamp from (60,150) to (200,300). */
    Bitmap place(int slot) {
        // Clearing first means every placement is judged alone on a BLACK canvas.
        clear();
        slot(slot);
        drag(60, 150, 200, 300);
        return frame();
    }

    @Test
    public void shapesOvalRectangleTriangleLine() {
        start();
        menu(SHAPES);
        slot(1);
        // Down and move without a lift must already draw a preview at (130, 225), the centre of
        // the box from (60, 150) to (200, 300).
        touch(MotionEvent.ACTION_DOWN, 60, 150);
        touch(MotionEvent.ACTION_MOVE, 200, 300);
        assertEquals("preview", rgb(PEN), rgb(frame().getPixel(130, 225)));
        touch(MotionEvent.ACTION_UP, 200, 300);
        Bitmap oval = frame();
        assertEquals(rgb(PEN), rgb(oval.getPixel(130, 225)));
        // This shape is not placed through place(), so the canvas is still BACKGROUND; (64, 154)
        // is just inside the box corner, which an oval misses and a rectangle covers.
        assertEquals(rgb(BACKGROUND), rgb(oval.getPixel(64, 154)));

        Bitmap rectangle = place(2);
        assertEquals(rgb(PEN), rgb(rectangle.getPixel(64, 154)));

        Bitmap triangle = place(3);
        // The triangle reaches the bottom-left corner of the box and leaves the top-right one
        // black.
        assertEquals(rgb(PEN), rgb(triangle.getPixel(60, 290)));
        assertEquals(rgb(BLACK), rgb(triangle.getPixel(190, 160)));

        Bitmap line = place(4);
        // The line runs corner to corner through the centre and misses the other two corners.
        assertEquals(rgb(PEN), rgb(line.getPixel(130, 225)));
        assertEquals(rgb(BLACK), rgb(line.getPixel(190, 160)));
        assertEquals(rgb(BLACK), rgb(line.getPixel(70, 290)));
    }

    @Test
    public void shapes2CircleSquareStarHouse() {
        start();
        menu(SHAPES2);
        Bitmap circle = place(1);
        assertEquals(rgb(PEN), rgb(circle.getPixel(130, 225)));
        // The circle stays clear of the box corner that the square fills.
        assertEquals(rgb(BLACK), rgb(circle.getPixel(195, 285)));

        Bitmap square = place(2);
        assertEquals(rgb(PEN), rgb(square.getPixel(195, 285)));

        Bitmap star = place(3);
        assertEquals(rgb(PEN), rgb(star.getPixel(130, 220)));
        // Besides the centre, the star reaches up to 6 pixels below the top of the box while
        // leaving the corner black.
        assertEquals(rgb(PEN), rgb(star.getPixel(130, 156)));
        assertEquals(rgb(BLACK), rgb(star.getPixel(195, 285)));

        Bitmap house = place(4);
        // The house paints in its own colours, not PEN.
        assertEquals("roof", rgb(Color.rgb(200, 0, 50)), rgb(house.getPixel(100, 280)));
        assertEquals("wall", rgb(Color.rgb(200, 100, 50)), rgb(house.getPixel(100, 320)));
    }

    /** Places each stamp of a bar in a box of its own and reads the colour of each box's middle. */
    void assertStamps(int item, int... colours) {
        start();
        menu(item);
        // Box n spans x = 20 + 75(n-1) to 80 + 75(n-1), 60 pixels wide with 15-pixel gaps, so box
        // 4 runs from 245 to 305.
        for (int n = 1; n <= colours.length; n++) {
            slot(n);
            // From the second stamp on the slot is tapped twice; the test relies on this pair to
            // leave stamp n chosen after the previous one was placed.
            if (n > 1) slot(n);
            drag(20 + 75 * (n - 1), 150, 80 + 75 * (n - 1), 210);
        }
        Bitmap frame = frame();
        for (int n = 1; n <= colours.length; n++) {
            // x = 50 + 75(n-1) at y 180 is the centre of box n, where the stamp's own colour must
            // show.
            assertEquals("stamp " + n, rgb(colours[n - 1]), rgb(frame.getPixel(50 + 75 * (n - 1), 180)));
        }
    }

    @Test
    public void picturesTreeFlowersBird() {
        // Only three colours: slot 4 of Pictures stays empty until a picture is opened.
        assertStamps(PICTURES, Color.rgb(30, 160, 40), Color.rgb(240, 90, 170), Color.rgb(80, 180, 240));
    }

    @Test
    public void animalsDogCatMouseRabbit() {
        assertStamps(ANIMALS, Color.rgb(140, 90, 40), Color.rgb(150, 150, 150),
                Color.rgb(210, 210, 190), Color.rgb(250, 250, 250));
    }

    @Test
    public void imagesOneToFour() {
        assertStamps(IMAGES, Color.rgb(220, 30, 30), Color.rgb(40, 60, 220),
                Color.rgb(240, 220, 30), Color.rgb(150, 50, 200));
    }

    @Test
    public void openedPictureBecomesPicturesStamp4() throws Exception {
        start();
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A flat picture has the same colour everywhere, so the middle of the placed stamp can be
        // compared exactly, however it is stretched to the box.
        picture.eraseColor(Color.rgb(0, 120, 255));
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(file);
        menu(PICTURES);
        Bitmap frame = place(4);
        assertEquals(rgb(Color.rgb(0, 120, 255)), rgb(frame.getPixel(130, 225)));
        // Loading the picture lights the fourth slot's label with LABEL_ON.
        assertTrue("Imag label lit", shows(frame, (int) (xmax / 3 + 3 * lon), ymax - 30, xmax, ymax, LABEL_ON));
    }

    @Test
    public void saveWritesTheCanvasAsJpegThroughMediaStore() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone in which the clock reads 09:05, so the hour and minute need their padding.
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Offset in minutes that moves the current UTC time to 09:05: at 22:00 UTC it is
            // floorMod(545 - 1320, 1440) = 665, that is GMT+11:05.
            int offset = Math.floorMod(9 * 60 + 5 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE), 1440);
            // Keeps the offset within twelve hours of UTC: at 20:00 UTC the computed 785 becomes
            // -655, that is GMT-10:55.
            if (offset > 720) offset -= 1440;
            // Builds an id such as GMT+09:05 with two-digit hours and minutes.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                    offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
            start();
            drag(60, 200, 260, 200);
            // The name is formatted just before and just after the save, so a second that ticks
            // over during the save still matches one of the two.
            String before = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS.jpg", Calendar.getInstance());
            menu(SAVE);
            String after = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS.jpg", Calendar.getInstance());
            String toast = ShadowToast.getTextOfLatestToast();
            // The toast names the file by its relative folder and name.
            assertTrue(toast, toast.equals("Pictures/" + before) || toast.equals("Pictures/" + after));

            ContentResolver resolver = activity.getContentResolver();
            Uri uri;
            try (Cursor row = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME},
                    null, null, null)) {
                // The query has no filter, so the first row must be the image this test saved.
                assertTrue(row.moveToFirst());
                assertTrue(row.getString(1), row.getString(1).equals(before) || row.getString(1).equals(after));
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(0));
            }
            Bitmap saved;
            try (InputStream in = resolver.openInputStream(uri)) {
                saved = BitmapFactory.decodeStream(in);
            }
            // JPEG is lossy, hence assertNear; the header and bar spots come back near BLACK, so
            // the saved image holds the canvas without the header and bar colours.
            assertNear(PEN, saved.getPixel(160, 200));
            assertNear(BLACK, saved.getPixel(5, header / 2));
            assertNear(BLACK, saved.getPixel(xmax - 3, barY));
        } finally {
            // The default zone is shared by the whole JVM, so it is put back whatever the outcome.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aboutShowsThePanelThenTheCanvasAgain() {
        start();
        menu(ABOUT);
        Bitmap about = frame();
        // The panel is black behind its text.
        assertEquals(rgb(BLACK), rgb(about.getPixel(xmax / 2, ymax / 2)));
        assertTrue("name and version", shows(about, 0, ymax / 3 - 15, xmax, ymax / 3 + 5, CLEAR_LABEL));
        assertTrue("Back", shows(about, xmax / 2, ymax - 30, xmax, ymax, CLEAR_LABEL));
        // A second frame() with no touch in between already shows the canvas, so the test expects
        // the panel for one drawn frame.
        Bitmap next = frame();
        assertEquals(rgb(BACKGROUND), rgb(next.getPixel(xmax / 2, ymax / 2)));
        assertTrue(shows(next, xmax / 3, ymax - 30, xmax, ymax, LABEL_OFF));
    }

    @Test
    public void quitFinishesTheActivity() {
        start();
        menu(QUIT);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storagePermissionRefusedOnApi28ClosesTheApp() {
        // Set before launch so the activity sees API 28 while it is created; restoreApiLevel puts
        // it back after the test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // launch() rather than start(), so no frame is drawn before the permission answer.
        launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        // The middle stays BLACK, not BACKGROUND: after a refusal the setup that paints the canvas
        // on first draw must not run.
        assertEquals("no first-draw setup", rgb(BLACK), rgb(frame().getPixel(xmax / 2, ymax / 2)));
    }
}
