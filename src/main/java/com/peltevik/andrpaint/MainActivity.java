/*
 * A finger-painting screen. Touches draw into an off-screen bitmap, and MyView copies that bitmap
 * to the display on each redraw. A header holds Clear, an eraser toggle and a menu button, and a
 * bottom strip shows controls for whichever menu is active. onTouchEvent turns taps and drags into
 * changes of shared fields (menu, brush, colour, drawing mode, touch points) and calls invalidate.
 * onDraw then repaints the menus into the bitmap, commits a finished shape or picture, and
 * overlays a live preview. The activity and its inner view share all state through fields, so
 * MyView must be built before anything reads mPaint, mCanvas or the layout sizes.
 */
package com.peltevik.andrpaint;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class MainActivity extends Activity {
    /**
     * Touch points. xa,ya hold the drag start, or the previous point while drawing freehand. xc,yc
     * hold the current drag point while an item is being placed. xcr,ycr hold the end point the
     * last preview showed, and that is the point a committed shape uses.
     */
    float xa,ya,xcr,ycr,xc,yc;
    /**
     * nmenudibu is 0 for freehand drawing and 1 while a shape or picture is being placed, and also
     * while About shows. xmax and ymax are the screen size in pixels. esgoma is 1 while the eraser
     * is on.
     */
    int nmenudibu,xmax,ymax,esgoma;
    /**
     * Request code that onRequestPermissionsResult checks for.
     */
    static final int REQWRITE=3333;
    boolean mpermiso=true;
    MyView mMyView;
    /**
     * mBitmap is the painting itself, one pixel per screen pixel. The other bitmaps are sticker
     * pictures decoded from raw resources in onCreate.
     */
    private Bitmap mBitmap,arbol,flores,pajaro,raton,gato,perro,conejo;
    private Bitmap image1,image2,image3,image4;
    /**
     * Picture the user chose through mopen. It stays null until one loads, and the fourth slot of
     * menu 5 can be picked and drawn only while it is set.
     */
    Bitmap bm=null;
    /**
     * Draws into mBitmap. Permanent strokes, committed shapes and menu labels all go through it,
     * while previews go straight to the screen canvas.
     */
    private Canvas mCanvas;
    /**
     * mPaint is the brush for strokes and committed shapes. nPaint draws menu text, swatches and
     * the Clear fill.
     */
    private Paint mPaint,nPaint;
    private Paint mBitmapPaint;
    /**
     * Full-screen rectangle that Clear fills with black.
     */
    Rect rr=new Rect();
    /**
     * Bottom strip rectangle. ponemenu sets it on every call, and msave reads its top edge.
     */
    RectF rrf;
    /**
     * Item 1 to 4 chosen in menus 3, 4, 5, 9 and 10 in that order. A value of 0 means nothing has
     * been picked in that menu.
     */
    int figura,figura2,figura3,figura4,figura5;
    /**
     * Reused box for ovals, rectangles and picture destinations, so that drawing allocates
     * nothing.
     */
    RectF oval=new RectF();
    Paint paint=new Paint();
    /**
     * Shared path for triangles, stars and the house. Each user calls reset before building on it.
     */
    Path path=new Path();
    Point p1=new Point();
    Point p2=new Point();
    Point p3=new Point();
    /**
     * Each srcN spans its whole bitmap, so drawBitmap stretches the entire picture into the
     * dragged box. src6 is filled in when the user loads a picture.
     */
    Rect src3= new Rect();
    Rect src4= new Rect();
    Rect src5= new Rect();
    Rect src6= new Rect();
    Rect src7= new Rect();
    Rect src8= new Rect();
    Rect src9= new Rect();
    Rect src10= new Rect();
    Rect src11= new Rect();
    Rect src12= new Rect();
    Rect src13= new Rect();
    Rect src14= new Rect();
    /**
     * Rounded backgrounds drawn behind the header labels and across the whole header. onCreate
     * sizes them.
     */
    RectF rlabels=new RectF();
    RectF rheader=new RectF();
    /**
     * Text and strip size unit, computed as xmax*100/480 in integer arithmetic. A screen 1080 wide
     * gives 225, so the strip is 112 tall and the text size is 45.
     */
    int escala;
    /**
     * Brush width. rmylapizw keeps the width from before the eraser was switched on.
     */
    int mylapizw;
    int rmylapizw;
    /**
     * Current colour channels, which the colour menu moves in steps of 50, and the packed colour.
     * The r-prefixed channels keep the colour from before the eraser.
     */
    int myr,myg,myb,mycolor;
    int rmyr,rmyg,rmyb;
    /**
     * Brush type from 1 to 5: plain, blur, shadow, outer blur and additive. rlapiz keeps the type
     * while the eraser is on.
     */
    int lapiz;
    int rlapiz;
    /**
     * Menu shown in the bottom strip: 1 width, 2 colour, 3 and 4 shapes, 5, 9 and 10 pictures, 7
     * About, 8 brush type. rmenu is the menu About returns to.
     */
    int esmenu;
    int rmenu;
    /**
     * Stays 0 until the first onDraw paints the background and sets the starting width. It becomes
     * -1 when the storage permission is refused.
     */
    int inicia;

    /**
     * Layout scale xmax/600, never below 1. The MyView constructor sets it.
     */
    float escalax;
    /**
     * xl is the header height before scaling. lon is the width of one of four strip slots and lonp
     * one of five, both measured across the right two thirds of the screen.
     */
    float xl,lon,lonp;
    /**
     * Black fill that msave uses to blank the header and the strip before saving.
     */
    Paint paint0=new Paint();

    CharSequence[] items0 = new CharSequence[12];

    /**
     * Resets all state to a freehand start on menu 4, builds the view, loads the stickers and lays
     * out the header bands. The step order matters because later steps read values that the MyView
     * constructor sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        esgoma=0;
        xl=86;
        inicia=0;
        rr=new Rect();
        // Only a placeholder: the first onDraw replaces it with escala/20, which is 11 at xmax
        // 1080.
        mylapizw=2;
        rmylapizw=12;
        // Menu 4 is shown first, and About returns to it if no other menu has been chosen.
        esmenu=4;
        rmenu=4;
        nmenudibu=0;
        oval=new RectF();
        rrf=new RectF();
        paint=new Paint();
        paint0=new Paint();
        path=new Path();
        p1=new Point();
        p2=new Point();
        p3=new Point();
        src3= new Rect();
        src4= new Rect();
        src5= new Rect();
        src6= new Rect();
        src7= new Rect();
        src8= new Rect();
        src9= new Rect();
        src10= new Rect();
        src11= new Rect();
        src12= new Rect();
        src13= new Rect();
        src14= new Rect();
        image1=null;
        image2=null;
        image3=null;
        image4=null;
        lapiz=1;
        rlapiz=1;
        figura=0;
        figura2=0;
        figura3=0;
        figura4=0;
        figura5=0;
        bm=null;


        // runtime write permission is requested on API 23 to 28
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
        // The check happens only on those versions. From Android 10 on, msave writes through
        // MediaStore, which needs no storage permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED)
        {
             ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQWRITE );
        }
        }

        // get information about the display
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Every layout size below, and the painting bitmap, comes from these two values.
        xmax = dm.widthPixels;
        ymax = dm.heightPixels;
        paint0.setColor(Color.rgb(0,0,0));
        // Built before the pictures load and before the header rectangles are sized, since its
        // constructor creates mPaint and mCanvas and sets lon, lonp, escalax and escala.
        mMyView = new MyView(this);
        setContentView(mMyView);
//===============================================================       get bitmap ==========================================================================
        arbol=myloadbm(R.raw.arbol);
        src3.left=0;src3.right=arbol.getWidth();
        src3.top=0;src3.bottom=arbol.getHeight();
        flores=myloadbm(R.raw.flores);
        src4.left=0;src4.right=flores.getWidth();
        src4.top=0;src4.bottom=flores.getHeight();
        pajaro=myloadbm(R.raw.pajaro);
        src5.left=0;src5.right=pajaro.getWidth();
        src5.top=0;src5.bottom=pajaro.getHeight();
//src6 is bitmap obtained with menu open

        perro=myloadbm(R.raw.perro);
        src7.left=0;src7.right=perro.getWidth();
        src7.top=0;src7.bottom=perro.getHeight();
        gato=myloadbm(R.raw.gato);
        src8.left=0;src8.right=gato.getWidth();
        src8.top=0;src8.bottom=gato.getHeight();
        raton=myloadbm(R.raw.raton);
        src9.left=0;src9.right=raton.getWidth();
        src9.top=0;src9.bottom=raton.getHeight();
        conejo=myloadbm(R.raw.conejo);
        src10.left=0;src10.right=conejo.getWidth();
        src10.top=0;src10.bottom=conejo.getHeight();

        image1=myloadbm(R.raw.image1);
        src11.left=0;src11.right=image1.getWidth();
        src11.top=0;src11.bottom=image1.getHeight();
        image2=myloadbm(R.raw.image2);
        src12.left=0;src12.right=image2.getWidth();
        src12.top=0;src12.bottom=image2.getHeight();
        image3=myloadbm(R.raw.imege3);
        src13.left=0;src13.right=image3.getWidth();
        src13.top=0;src13.bottom=image3.getHeight();
        image4=myloadbm(R.raw.image4);
        src14.left=0;src14.right=image4.getWidth();
        src14.top=0;src14.bottom=image4.getHeight();

        // These rectangles depend on escalax, which the MyView constructor sets, so mMyView must
        // be built before this point. rlabels covers the left two thirds of the header, behind
        // the Clear and eraser labels; rheader covers the full header width. With xmax 1080:
        // escalax 1.8, header height 86*1.8 = 154.8, rlabels right edge 720.
        rlabels.left=0;rlabels.right=xmax*2.0F/3.0F;rlabels.top=0;
        rlabels.bottom=escalax*xl;
        rheader.left=0;rheader.right=xmax;rheader.top=0;
        rheader.bottom=escalax*xl;

        // Portrait is locked because the bitmap and every layout value were sized from the current
        // width and height.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
//================================================================		ask permission ================================================================================
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
    {
        // An empty result array counts as a refusal. Refusal closes the activity, and setting
        // inicia to -1 keeps onDraw from running its first-time setup.
        if(requestCode==REQWRITE)
        {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                mpermiso=false;
                finish();
                inicia=-1;
            }
        }
    }

//================================================================		choose blur brush ================================================================================
    public void ponelapiz2(){
        // Each brush setter first clears the mask filter, shadow and transfer mode so the previous
        // brush's effect doesn't stack with the new one. It then adds its own effect, here a
        // normal blur of radius 16.
        mPaint.setMaskFilter(null);
        mPaint.setShadowLayer(0,0,0,0);
        mPaint.setXfermode(null);
        mPaint.setMaskFilter(new BlurMaskFilter(16,BlurMaskFilter.Blur.NORMAL));
        lapiz=2;
    }
//================================================================		choose brush pencil with shadow ================================================================================
    public void ponelapiz3(){
        mPaint.setMaskFilter(null);
        mPaint.setXfermode(null);
        // The shadow sits 20 right and 10 down with radius 4, in half the current colour:
        // (200,200,100) gives (100,100,50). The colour is fixed at this moment, so later colour
        // changes keep this shadow until the brush is chosen again.
        mPaint.setShadowLayer(4, 20,10, Color.rgb(myr/2,myg/2,myb/2));
        lapiz=3;
    }
//================================================================		choose outer blur brush ================================================================================
    public void ponelapiz4(){
        mPaint.setMaskFilter(null);
        mPaint.setShadowLayer(0,0,0,0);
        mPaint.setXfermode(null);
        // OUTER blur paints only the blurred halo outside the stroke, leaving the stroke itself
        // empty.
        mPaint.setMaskFilter(new BlurMaskFilter(16,BlurMaskFilter.Blur.OUTER));
        lapiz=4;
    }
//================================================================		choose additive brush ================================================================================
    public void ponelapiz5(){
        mPaint.setMaskFilter(null);
        mPaint.setShadowLayer(0,0,0,0);
        mPaint.setXfermode(null);
        // ADD sums the stroke colour with what is already there, so overlapping strokes brighten
        // toward white.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        lapiz=5;
    }
//================================================================		onTouch event control ================================================================================
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down taps are tested in order: menu button, Clear, eraser, then bottom strip. The first
        // three end the event early, and any tap resets the start point used by the next move.
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xa = x;
                ya = y;

                // Top-right corner of the header. With xmax 1080 and escalax 1.8, a tap with x
                // above 925.2 and y below 154.8 opens the menu dialog and returns to freehand
                // mode.
                if ( x>xmax-escalax*xl && y<escalax*xl) // start menu
                {
                    this.nmenudibu = 0;
                    mymenustart0();
                    return true;
                }
                // Left third of the header. It fills the whole bitmap black, and the redraw then
                // repaints the menus over it.
                if ( x<xmax/3 && y<escalax*xl) // clear
                {
                    this.nmenudibu = 0;
                    nPaint.setColor(Color.rgb(0, 0, 0));
                    nPaint.setStyle(Paint.Style.FILL);
                    mCanvas.drawRect(rr, nPaint);
                    mPaint.setStrokeWidth(mylapizw);
                    mMyView.invalidate();
                    return true;
                }
                // Clear has already returned, so this test covers the middle third of the header.
                // Switching the eraser on saves colour, width and brush type, then gives a plain
                // black brush 24 wide. Switching it off restores all three and reapplies the saved
                // brush's effect.
                if ( x<xmax*2/3 && y<escalax*xl) // gum
                {
                    this.nmenudibu = 0;
                    if (esgoma == 1) {
                        esgoma = 0;
                        myr = rmyr;
                        myg = rmyg;
                        myb = rmyb;
                        mycolor = Color.rgb(myr, myg, myb);
                        mPaint.setColor(mycolor);
                        mylapizw = rmylapizw;
                        mPaint.setStrokeWidth(mylapizw);
                        lapiz = rlapiz;
                        mPaint.setMaskFilter(null);
                        mPaint.setShadowLayer(0, 0, 0, 0);
                        mPaint.setXfermode(null);
                        // Restoring lapiz alone would not bring back the effect, so the matching
                        // setter runs again. The plain brush 1 needs no setter.
                        if (lapiz == 2) ponelapiz2();
                        else if (lapiz == 3) ponelapiz3();
                        else if (lapiz == 4) ponelapiz4();
                        else if (lapiz == 5) ponelapiz5();
                    } else {
                        esgoma = 1;
                        rmyr = myr;
                        rmyg = myg;
                        rmyb = myb;
                        myr = 0;
                        myg = 0;
                        myb = 0;
                        mycolor = Color.rgb(myr, myg, myb);
                        mPaint.setColor(mycolor);
                        rmylapizw = mylapizw;
                        mylapizw = 24;
                        mPaint.setStrokeWidth(mylapizw);
                        rlapiz = lapiz;
                        lapiz = 1;
                        mPaint.setMaskFilter(null);
                        mPaint.setShadowLayer(0, 0, 0, 0);
                        mPaint.setXfermode(null);
                    }
                    mPaint.setStrokeWidth(mylapizw);
                    mMyView.invalidate();
                    return true;
                }

                // A tap in the bottom strip, which is escala/2 tall (112 at xmax 1080). The active
                // menu reads it, and every control starts at xmax/3.
                if (y > ymax - escala / 2) { //menu
                    // A strip tap while esmenu is still 7 leaves About for menu 0, which has no
                    // controls.
                    if (esmenu == 7) {
                        esmenu = 0;
                        this.nmenudibu = 0;
                        mMyView.ponemenu();
                    }
                    // Five slots lonp wide, starting at xmax/3. At xmax 1080 they run 360–504,
                    // 504–648, 648–792 and 792–936. The final else takes everything else,
                    // including a touch exactly on a slot edge.
                    if (x > xmax / 3 && esmenu == 8) // 5 shape brush
                    {
                        mPaint.setMaskFilter(null);
                        mPaint.setShadowLayer(0, 0, 0, 0);
                        mPaint.setXfermode(null);
                        // Effects were cleared just above, so the plain brush only needs lapiz
                        // set.
                        if (x > xmax / 3 && x < xmax / 3 + lonp) lapiz = 1;
                        else if (x > xmax / 3 + lonp && x < xmax / 3 + 2 * lonp) ponelapiz2();
                        else if (x > xmax / 3.0F + 2 * lonp && x < xmax / 3.0F + 3 * lonp) ponelapiz3();
                        else if (x > xmax / 3 + 3 * lonp && x < xmax / 3.0F + 4 * lonp) ponelapiz4();
                        else ponelapiz5();
                    } else if (x > xmax / 3 && esmenu == 1) // cambia lapiz width
                    {
                        // Taps beyond two thirds of the width add one pixel to the brush. Taps
                        // between one and two thirds remove one, and the width never drops below
                        // 0.
                        if (x > xmax * 2 / 3) {
                            mylapizw++;
                        } else {
                            mylapizw--;
                            if (mylapizw < 0) mylapizw = 0;
                        }
                    } else if (x > xmax / 3 && esmenu == 2) // cambia lapiz RGB
                    {
                        // Each channel steps through 0, 50, …, 250 and then wraps to 0. At xmax
                        // 1080 the bands are 360–540 red, 540–720 green and 720–900 blue, and taps
                        // past 900 change nothing. The new colour reaches mPaint when ponemenu
                        // runs during the redraw.
                        if (x < xmax / 3 + xmax / 6) {
                            myr += 50;
                            if (myr > 250) myr = 0;
                        } else if (x < xmax / 3 + xmax / 3) {
                            myg += 50;
                            if (myg > 250) myg = 0;
                        } else if (x < xmax / 3 + xmax / 2) {
                            myb += 50;
                            if (myb > 250) myb = 0;
                        }
                    } else if (x > xmax / 3 && esmenu == 3) // cambia figura mas menu figura 4 ====
                    {
                        // Any tap on these slots also toggles placement mode, so a second tap
                        // returns to freehand. At xmax 1080 the slots are lon = 180 wide: 360–540,
                        // 540–720, 720–900, and the last takes anything beyond.
                        if (nmenudibu == 0) nmenudibu = 1;
                        else nmenudibu = 0;
                        if (x > xmax / 3.0F && x < xmax / 3.0F + lon) figura = 1;
                        else if (x > xmax / 3.0F + lon && x < xmax / 3.0F + 2 * lon) figura = 2;
                        else if (x > xmax / 3.0F + 2 * lon && x < xmax / 3.0F + 3 * lon) figura = 3;
                        else if (x > xmax / 3.0F + 3 * lon) figura = 4;
                    } else if (x > xmax / 3 && esmenu == 4) // cambia figura2 mas menu figura2 4 -----
                    {
                        if (nmenudibu == 0) nmenudibu = 1;
                        else nmenudibu = 0;
                        if (x > xmax / 3 && x < xmax / 3 + lon) figura2 = 1;
                        else if (x > xmax / 3 + lon && x < xmax / 3 + 2 * lon) figura2 = 2;
                        else if (x > xmax / 3 + 2 * lon && x < xmax / 3 + 3 * lon) figura2 = 3;
                        else if (x > xmax / 3 + 3 * lon) figura2 = 4;
                    } else if (x > xmax / 3 && esmenu == 5) // cambia figura3  menu figura3 4 ||||
                    {
                        // The toggle happens on every tap, but the fourth picture can be picked
                        // only once a picture has been loaded.
                        if (nmenudibu == 0) nmenudibu = 1;
                        else nmenudibu = 0;
                        if (x > xmax / 3 && x < xmax / 3 + lon) figura3 = 1;
                        else if (x > xmax / 3 + lon && x < xmax / 3 + 2 * lon) figura3 = 2;
                        else if (x > xmax / 3 + 2 * lon && x < xmax / 3 + 3 * lon) figura3 = 3;
                        else if (x > xmax / 3 + 3 * lon && bm != null) figura3 = 4;
                    } else if (x > xmax / 3 && esmenu == 9) // cambia figura4 mas menu figura 4 xxxxx
                    {
                        if (nmenudibu == 0) nmenudibu = 1;
                        else nmenudibu = 0;
                        if (x > xmax / 3 && x < xmax / 3 + lon) figura4 = 1;
                        else if (x > xmax / 3 + lon && x < xmax / 3 + 2 * lon) figura4 = 2;
                        else if (x > xmax / 3 + 2 * lon && x < xmax / 3 + 3 * lon) figura4 = 3;
                        else if (x > xmax / 3 + 3 * lon) figura4 = 4;
                    } else if (x > xmax / 3 && esmenu == 10) // cambia figura5  menu figura 4 LLLLLL
                    {
                        if (nmenudibu == 0) nmenudibu = 1;
                        else nmenudibu = 0;
                        if (x > xmax / 3.0F && x < xmax / 3.0F + lon) figura5 = 1;
                        else if (x > xmax / 3.0F + lon && x < xmax / 3.0F + 2 * lon) figura5 = 2;
                        else if (x > xmax / 3.0F + 2 * lon && x < xmax / 3.0F + 3 * lon) figura5 = 3;
                        else if (x > xmax / 3.0F + 3 * lon) figura5 = 4;
                    } else if (x < xmax / 3 && esmenu == 7) {
                        if (nmenudibu == 0) nmenudibu = 1;
                        else nmenudibu = 0;
                    }
                    // The width may have just changed. Setting it here keeps mPaint current even
                    // before the redraw.
                    mPaint.setStrokeWidth(mylapizw);
                    mMyView.invalidate();
                }


                break;
            case MotionEvent.ACTION_MOVE:
                // Freehand: each move joins the previous point to the new one directly on the
                // bitmap, and the new point becomes the next start.
                if (nmenudibu == 0) {
                    mCanvas.drawLine(xa, ya, x, y, mPaint);
                    xa = x;
                    ya = y;
                }
                else if (nmenudibu == 1 && y < ymax - escala / 2 && (figura > 0 || figura2 > 0 || figura3 > 0 || figura4 > 0 || figura5 > 0))
                {
                    // In placement mode a move only updates the drag end point, and only above the
                    // strip once some menu has an item picked. onDraw previews it and copies it
                    // into xcr,ycr.
                    xc = x;
                    yc = y;
                }
                mMyView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger above the strip marks the item for committing. A negative xc
                // tells onDraw to draw it into the bitmap from xa,ya to the last previewed
                // xcr,ycr, and onDraw then sets xc to 0.
                if (nmenudibu == 1 && y < ymax - escala / 2)
                {
                    xc=-10;
                    mMyView.invalidate();
                }
                break;
        }
        return true;
    }
    //================================================================		clear gum ================================================================================
    public void quitagoma(){
        // Performs the same restore as turning the eraser off in the header. The menu dialog calls
        // it before most menu changes so the black brush does not carry into the new menu.
        if (esgoma == 1){ esgoma=0;
            myr=rmyr; myg=rmyg; myb=rmyb;
            mycolor  = Color.rgb(myr, myg, myb);
            mPaint.setColor(mycolor);
            mylapizw=rmylapizw;
            mPaint.setStrokeWidth(mylapizw);
            lapiz=rlapiz;
            mPaint.setMaskFilter(null);
            mPaint.setShadowLayer(0,0,0,0);
            mPaint.setXfermode(null);
            if (lapiz == 2) ponelapiz2();
            else if (lapiz == 3) ponelapiz3();
            else if (lapiz == 4) ponelapiz4();
            else if (lapiz == 5) ponelapiz5();
        }

    }

//================================================================		objeto main view ================================================================================
    public class MyView extends View {
        /**
         * Custom view that composes the painting bitmap, the menus, live previews and the menu
         * icon onto the screen. Its methods read and write the activity's fields directly.
         */
        Paint paintdr = new Paint();
        /**
         * Inside MyView this name refers to this black fill, not to the activity's field of the
         * same name. ponemenu uses it to blank the header.
         */
        Paint paint0 = new Paint();
        /**
         * rmenubutton is the black box behind the menu icon. rsave is the whole header band, which
         * msave blanks.
         */
        RectF rmenubutton ;
        RectF rsave;

        public MyView(Context c) {
            super(c);
            // The activity's brush is created here, so it exists before onCreate goes on to read
            // it.
            mPaint = new Paint();
            paintdr.setStrokeWidth(0);
            paint0.setColor(Color.rgb(0, 0, 0));
            paint0.setStyle(Paint.Style.FILL);
            rmenubutton=new RectF();
            rsave=new RectF();
            // this lon for butom menu    ===============
            lon = xmax*2.0F/3.0F/4.0F;
            // At xmax 1080 the strip's right two thirds are 720 pixels wide, giving lon 180 and
            // lonp 144.
            lonp = xmax*2.0F/3.0F/5.0F;
            //    ===============

            escalax = xmax/600.0F;
            // A 480-wide screen gives 0.8, which is raised to 1 so the header is never smaller
            // than its base size.
            if (escalax < 1.0F) escalax = 1.0F;
            // With escalax 1.8 the button runs from x 918 to 1080. Both it and the save band are
            // 154.8 tall.
            rmenubutton.left = xmax-90*escalax;rmenubutton.right = xmax;rmenubutton.top = 0;rmenubutton.bottom = rmenubutton.top+escalax*xl;
            rsave.left=0;rsave.right=xmax;rsave.top=0;rsave.bottom=xl*escalax;
            // escala for text =================
            escala = xmax*100/480;
            // escala/5 is integer division, so escala 225 gives a text size of 45.
            paintdr.setTextSize(escala/5);
            //    ===============

            // nPaint for text ===============
            nPaint = new Paint();
            nPaint.setTextSize(escala / 5);
            //    ===============

            mBitmap = Bitmap.createBitmap(xmax, ymax, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
            // Starting colour (200,200,100). It is also stored as the colour the eraser would
            // restore.
            myr=200;rmyr=200;
            myg=200;rmyg=200;
            myb=100;rmyb=100;
            mycolor  = Color.rgb(myr, myg, myb);
            // Full-screen rectangle for Clear.
            rr.left = 0;rr.right = xmax;rr.top = 0;rr.bottom = ymax;

            // mPaint const.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setTypeface(Typeface.create(Typeface.SERIF,Typeface.ITALIC));
        }

        /**
         * Each pass clears the screen, runs first-time setup, repaints the menus into the bitmap
         * and commits a finished item. It then copies the bitmap to the screen and draws any
         * preview, the About text and the menu icon on top. Previews go only to the screen canvas,
         * so the next pass drops them.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.BLACK);
            // First pass only, once escala is known: paint the background and set the starting
            // text size, width and colour.
            if (inicia==0) {
                inicia = 1;
                mCanvas.drawColor(Color.rgb(0, 9, 0));  //                color BACKGROUND WINDOWS
                mPaint.setTextSize(escala / 5);
                mPaint.setStyle(Paint.Style.STROKE);
                mylapizw = escala / 20;
                mPaint.setStrokeWidth(mylapizw);
                mPaint.setColor(mycolor);
            }
            // Repainted on every pass because freehand strokes and Clear draw over the header and
            // strip.
            ponemenu();


            // Commit pass. A negative xc, set on finger up, draws the chosen item into the bitmap
            // from xa,ya to xcr,ycr. Setting xc back to 0 makes the commit happen once and hides
            // the preview until the next drag. ponemenu runs again afterwards so the item cannot
            // cover the menus.
            if (esmenu == 3 && nmenudibu == 1 && figura==1 && xc<0)  //oval  pulsed
            {
                xc=0;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mycolor);
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ycr;
                mCanvas.drawOval(oval, mPaint); ponemenu();
            }
            else if (esmenu == 3 && nmenudibu == 1 && figura==2 && xc<0) //rectangle  pulsed
            {
                xc=0;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mycolor);
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ycr;
                mCanvas.drawRect(oval, mPaint); ponemenu();
            }
            else if ( esmenu == 3 && nmenudibu == 1 && figura==3 && xc<0)//triangle  pulsed
            {
                // Triangle with its apex at the start point and its base on the end point's row,
                // mirrored about the apex. A start x of 100 and an end x of 160 give base corners
                // at 160 and 40.
                xc=0;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mycolor);
                path.reset();
                path.setFillType(Path.FillType.EVEN_ODD);
                Point pt1=new Point();
                Point pt2=new Point();
                Point pt3=new Point();
                pt1.x=(int)xa;
                pt1.y=(int)ya;
                pt2.x=(int)xcr;
                pt2.y=(int)ycr;
                pt3.x=(int)(xa-(xcr-xa));
                pt3.y=(int)ycr;
                path.moveTo(pt1.x, pt1.y);
                path.lineTo(pt2.x, pt2.y);
                path.lineTo(pt3.x, pt3.y);
                path.lineTo(pt1.x, pt1.y);
                path.close();
                mCanvas.drawPath(path, mPaint);
                ponemenu();
            }
            else if (esmenu == 3 && nmenudibu == 1 && figura==4 && xc<0) //linea  pulsed
            {
                xc=0;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mycolor);
                // drawLine strokes regardless of the paint's style, so the line keeps the brush
                // width and effects.
                mCanvas.drawLine(xa,ya,xcr,ycr, mPaint);
                ponemenu();
            }

            else if (esmenu == 4 && nmenudibu == 1 && figura2==1 && xc<0)// circle  pulsed
            {
                xc=0;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mycolor);
                // The circle's centre is the midpoint of start and end, and its radius is half the
                // horizontal drag.
                mCanvas.drawCircle(xa+(xcr-xa)/2,ya+(ycr-ya)/2,(xcr-xa)/2, mPaint);
                ponemenu();
            }
            else if (esmenu == 4 && nmenudibu == 1 && figura2==2 && xc<0) //square   pulsed
            {
                xc=0;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mycolor);
                // The square's side is the horizontal drag. The end point's y is not used.
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ya+(xcr-xa);
                mCanvas.drawRect(oval, mPaint);
                ponemenu();
            }
            else if (esmenu == 4 && nmenudibu == 1 && figura2==3 && xc<0)// star  pulsed
            {
                xc=0;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mycolor);
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ya+(xcr-xa);
                // The star is inscribed in the square of side xcr-xa whose top-left corner is the
                // start point.
                float xstar=xa+(xcr-xa)/2;
                float ystar=ya+(xcr-xa)/2;
                float rstar=(xcr-xa)/2;
                path.reset();
                path.setFillType(Path.FillType.WINDING);
                path.moveTo(xstar,ystar-rstar);
                // Starting at the top, each step turns 144 degrees (0.8π), so the path visits
                // every second point of a regular pentagon. With centre (200,200) and radius 100
                // the points are (200,100), (258.8,280.9), (104.9,169.1), (295.1,169.1) and
                // (141.2,280.9). WINDING fill also fills the inner pentagon.
                for(int n=1;n<5;n++){
                    float ang=(float)(Math.PI*0.8*n);
                    double rcos=Math.cos(ang)*rstar;
                    double rsin=Math.sin(ang)*rstar;
                    path.lineTo((float)(xstar+rsin),(float)(ystar-rcos));
                }
                path.close();
                mCanvas.drawPath(path, mPaint);
                ponemenu();
            }
            else if (esmenu == 4 && nmenudibu == 1 && figura2==4 && xc<0) // casa   pulsed
            {
                xc=0;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mycolor);
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ya+(xcr-xa);
                // The house is sized from the horizontal drag, like the square. Its centre is the
                // middle of that square and rcasa is half its side.
                float xcasa=xa+(xcr-xa)/2;
                float ycasa=ya+(xcr-xa)/2;
                float rcasa=(xcr-xa)/2;
                dibucasa(xcasa,ycasa,rcasa,mCanvas,mPaint);
                ponemenu();

            }
            else if ( esmenu == 5 && nmenudibu == 1 && figura3==1  && xc<0){
                // Pictures stretch their whole image over the box from the start point to the end
                // point.
                xc=0;
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ycr;
                mCanvas.drawBitmap(arbol,src3,oval, null);
                ponemenu();
            }
            else if ( esmenu == 5 && nmenudibu == 1 && figura3==2  && xc<0){
                xc=0;
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ycr;
                mCanvas.drawBitmap(flores,src4,oval, null);
                ponemenu();
            }
            else if ( esmenu == 5 && nmenudibu == 1 && figura3==3  && xc<0){
                xc=0;
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ycr;
                mCanvas.drawBitmap(pajaro,src5,oval, null);
                ponemenu();
            }
            else if ( esmenu == 5 && nmenudibu == 1 && figura3==4  && xc<0 && bm!=null){
                xc=0;
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ycr;
                mCanvas.drawBitmap(bm,src6,oval, null);
                ponemenu();
            }


            else if ( esmenu == 9 && nmenudibu == 1 && figura4==1 && xc<0){
                xc=0;
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ycr;
                mCanvas.drawBitmap(perro,src7,oval, null);
                ponemenu();
            }
            else if ( esmenu == 9 && nmenudibu == 1 && figura4==2  && xc<0){
                xc=0;
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ycr;
                mCanvas.drawBitmap(gato,src8,oval, null);
                ponemenu();
            }
            else if ( esmenu == 9 && nmenudibu == 1 && figura4==3  && xc<0){
                xc=0;
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ycr;
                mCanvas.drawBitmap(raton,src9,oval, null);
                ponemenu();
            }
            else if ( esmenu == 9 && nmenudibu == 1 && figura4==4  && xc<0){
                xc=0;
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ycr;
                mCanvas.drawBitmap(conejo,src10,oval, null);
                ponemenu();
            }

            else if ( esmenu == 10 && nmenudibu == 1 && figura5==1  && xc<0){
                xc=0;
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ycr;
                mCanvas.drawBitmap(image1,src11,oval, null);
                ponemenu();
            }
            else if ( esmenu == 10 && nmenudibu == 1 && figura5==2  && xc<0){
                xc=0;
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ycr;
                mCanvas.drawBitmap(image2,src12,oval, null);
                ponemenu();
            }
            else if ( esmenu == 10 && nmenudibu == 1 && figura5==3  && xc<0){
                xc=0;
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ycr;
                mCanvas.drawBitmap(image3,src13,oval, null);
                ponemenu();
            }
            else if ( esmenu == 10 && nmenudibu == 1 && figura5==4  && xc<0){
                xc=0;
                oval.left=xa; oval.right=xcr; oval.top=ya; oval.bottom=ycr;
                mCanvas.drawBitmap(image4,src14,oval, null);
                ponemenu();
            }



            // While About shows, the painting is not copied, which leaves a black screen behind
            // the text.
            if ( esmenu!=7 || nmenudibu!=1 ) canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
            // Preview pass. A positive xc draws the item on the screen only, using the separate
            // paint so no blur, shadow or additive effect from the brush shows. It also records
            // the end point in xcr,ycr for the commit.
            if ( esmenu == 3 && nmenudibu == 1 && figura==1 && xc>0)  //oval
            {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mycolor);
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=yc;
                canvas.drawOval(oval, paint);
                xcr=xc;
                ycr=yc;
            }
            else if ( esmenu == 3 && nmenudibu == 1 && figura==2 && xc>0) //rectangle
            {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mycolor);
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=yc;
                canvas.drawRect(oval, paint);
                xcr=xc;
                ycr=yc;
            }
            else if ( esmenu == 3 && nmenudibu == 1 && figura==3 && xc>0)//triangle
            {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mycolor);
                path.reset();
                path.setFillType(Path.FillType.EVEN_ODD);
                p1.x=(int)xa;
                p1.y=(int)ya;
                p2.x=(int)xc;
                p2.y=(int)yc;
                // Same mirrored triangle as the commit, built from the live drag point.
                p3.x=(int)(xa-(xc-xa));
                p3.y=(int)yc;
                path.moveTo(p1.x, p1.y);
                path.lineTo(p2.x, p2.y);
                path.lineTo(p3.x, p3.y);
                path.lineTo(p1.x, p1.y);
                path.close();
                canvas.drawPath(path, paint);
                xcr=xc;
                ycr=yc;
            }
            else if (esmenu == 3 && nmenudibu == 1 && figura==4 && xc>0) //linea
            {
                // The line preview uses the brush width so it matches the committed line.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(mylapizw);
                paint.setColor(mycolor);
                canvas.drawLine(xa,ya,xc,yc,paint);
                xcr=xc;
                ycr=yc;
            }



            else if (esmenu == 4 && nmenudibu == 1 && figura2==1 && xc>0)// circle
            {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mycolor);
                canvas.drawCircle(xa+(xc-xa)/2,ya+(yc-ya)/2,(xc-xa)/2, paint);
                xcr=xc;
                ycr=yc;
            }
            else if (esmenu == 4 && nmenudibu == 1 && figura2==2 && xc>0) //square
            {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mycolor);
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=ya+(xc-xa);
                canvas.drawRect(oval, paint);
                xcr=xc;
                ycr=yc;
            }
            else if (esmenu == 4 && nmenudibu == 1 && figura2==3 && xc>0)// star
            {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mycolor);
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=ya+(xc-xa);
                float xstar=xa+(xc-xa)/2;
                float ystar=ya+(xc-xa)/2;
                float rstar=(xc-xa)/2;
                path.reset();
                path.setFillType(Path.FillType.WINDING);
                path.moveTo(xstar,ystar-rstar);
                for(int n=1;n<5;n++){
                    float ang=(float)(Math.PI*0.8*n);
                    double rcos=Math.cos(ang)*rstar;
                    double rsin=Math.sin(ang)*rstar;
                    path.lineTo((float)(xstar+rsin),(float)(ystar-rcos));
                }
                path.close();
                canvas.drawPath(path, paint);
                xcr=xc;
                ycr=yc;
            }
            else if (esmenu == 4 && nmenudibu == 1 && figura2==4 && xc>0) // casa
            {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mycolor);
                float xcasa=xa+(xc-xa)/2;
                float ycasa=ya+(xc-xa)/2;
                float rcasa=(xc-xa)/2;
                dibucasa(xcasa,ycasa,rcasa,canvas,paint);
                xcr=xc;
                ycr=yc;

            }
            else if ( esmenu == 5 && nmenudibu == 1 && figura3==1  && xc>0){
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=yc;
                canvas.drawBitmap(arbol,src3,oval, null);
                xcr=xc;
                ycr=yc;
            }
            else if ( esmenu == 5 && nmenudibu == 1 && figura3==2  && xc>0){
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=yc;
                canvas.drawBitmap(flores,src4,oval, null);
                xcr=xc;
                ycr=yc;
            }
            else if ( esmenu == 5 && nmenudibu == 1 && figura3==3  && xc>0){
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=yc;
                canvas.drawBitmap(pajaro,src5,oval, null);
                xcr=xc;
                ycr=yc;
            }
            else if ( esmenu == 5 && nmenudibu == 1 && figura3==4  && xc>0 && bm!=null){
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=yc;
                canvas.drawBitmap(bm,src6,oval, null);
                xcr=xc;
                ycr=yc;
            }


            else if ( esmenu == 9 && nmenudibu == 1 && figura4==1  && xc>0){
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=yc;
                canvas.drawBitmap(perro,src7,oval, null);
                xcr=xc;
                ycr=yc;
            }
            else if ( esmenu == 9 && nmenudibu == 1 && figura4==2  && xc>0){
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=yc;
                canvas.drawBitmap(gato,src8,oval, null);
                xcr=xc;
                ycr=yc;
            }
            else if ( esmenu == 9 && nmenudibu == 1 && figura4==3  && xc>0){
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=yc;
                canvas.drawBitmap(raton,src9,oval, null);
                xcr=xc;
                ycr=yc;
            }
            else if ( esmenu == 9 && nmenudibu == 1 && figura4==4  && xc>0){
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=yc;
                canvas.drawBitmap(conejo,src10,oval, null);
                xcr=xc;
                ycr=yc;
            }

            else if ( esmenu == 10 && nmenudibu == 1 && figura5==1  && xc>0){
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=yc;
                canvas.drawBitmap(image1,src11,oval, null);
                xcr=xc;
                ycr=yc;
            }
            else if ( esmenu == 10 && nmenudibu == 1 && figura5==2  && xc>0){
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=yc;
                canvas.drawBitmap(image2,src12,oval, null);
                xcr=xc;
                ycr=yc;
            }
            else if ( esmenu == 10 && nmenudibu == 1 && figura5==3  && xc>0){
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=yc;
                canvas.drawBitmap(image3,src13,oval, null);
                xcr=xc;
                ycr=yc;
            }
            else if ( esmenu == 10 && nmenudibu == 1 && figura5==4  && xc>0){
                oval.left=xa; oval.right=xc; oval.top=ya; oval.bottom=yc;
                canvas.drawBitmap(image4,src14,oval, null);
                xcr=xc;
                ycr=yc;
            }

//================= about screen ======================
            if (esmenu == 7 && nmenudibu == 1 ) {
                paint.setStyle(Paint.Style.FILL);
                rrf.top = ymax - escala / 2;
                rrf.bottom = ymax;
                rrf.left = xmax / 3;
                rrf.right = xmax;
                paint.setColor(Color.rgb(50, 50, 100));
                canvas.drawRoundRect(rrf, escala / 10, escala / 10, paint);
                //    ===============

                paint.setColor(Color.rgb(150, 150, 100));
                paint.setTypeface(Typeface.create(Typeface.SERIF,Typeface.ITALIC));
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1);
                paint.setTextSize(escala / 5.0F);
                canvas.drawText("AndrPinta   Version 2.2", xmax / 4.0F, ymax/3.0F, paint);
                canvas.drawText("(C) 2021   by  Sam Doe", xmax / 4.0F, ymax/3.0F + escala, paint);
                canvas.drawText("Back", xmax * 10.0F / 16.3F, ymax - escala / 5.0F, paint);
                esmenu=rmenu;
            }
            // Drawn last so that no stroke, preview or About text covers the menu icon.
            pintabotonmenu(canvas);
        }
//================================================================		draw house ================================================================================
        public void dibucasa(double xcasa,double ycasa,double rcasa, Canvas canvas, Paint paint){
            // Draws a house from a centre point and a size. The roof runs from the centre down to
            // rcasa below it, the wall reaches another rcasa lower, and a door, a round window and
            // a grass line are added. It borrows the shared path, and afterwards restores the
            // paint's colour, style and width so the caller's paint is unchanged.
            path.reset();
            path.setFillType(Path.FillType.WINDING);
            int paintcolor=paint.getColor();
            Paint.Style paintstyle=paint.getStyle();
            float paintgrueso=paint.getStrokeWidth();
            // FILL_AND_STROKE makes each part cover its outline plus the paint's stroke width.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            int cxcasa,cycasa,izxcasa,izycasa,dexcasa,deycasa ;
            // Example with centre (100,100) and rcasa 40: the roof is (100,100), (140,140),
            // (60,140) and the wall spans 64–136 across and 140–180 down.
            cxcasa=(int)xcasa;
            cycasa=(int)ycasa;
            izxcasa=(int)(xcasa-rcasa);
            izycasa=(int)(ycasa+rcasa);
            dexcasa=(int)(xcasa+rcasa);
            deycasa=(int)(ycasa+rcasa);

            // roof
            path.moveTo(cxcasa,cycasa);
            path.lineTo(dexcasa,deycasa);
            path.lineTo(izxcasa,izycasa);
            path.close();
            paint.setColor(Color.rgb(200, 0, 50));
            canvas.drawPath(path, paint);

            // wall
            RectF pared=new RectF();
            // The margin is a tenth of rcasa and insets the wall from the roof edges on both
            // sides.
            double grueso=rcasa/10;
            int margen=(int)grueso;
            int rcasai=(int)rcasa;
            int suelo=deycasa+rcasai;
            pared.left=izxcasa+margen; pared.right=dexcasa-margen; pared.top=deycasa; pared.bottom=suelo;
            paint.setColor(Color.rgb(200, 100, 50));
            canvas.drawRect(pared,paint);

            // door
            int puerta=(int)(rcasa/8);
            int mitad=(int)(rcasa/2);
            pared.left=cxcasa-puerta; pared.right=cxcasa+puerta; pared.top=deycasa+mitad; pared.bottom=suelo;
            paint.setColor(Color.rgb(100, 50, 25));
            canvas.drawRect(pared,paint);

            // window in the roof
            pared.top=mitad+cycasa; pared.bottom=cycasa+(int)(3.0*rcasa/4.0);
            paint.setColor(Color.rgb(50, 25, 12));
            canvas.drawOval(pared,paint);

            // grass
            float grosor=(float)grueso;
            // The grass is rcasa/10 thick, one thickness below the floor, and as wide as the roof.
            // In the example it is 4 thick at y 184, from 60 to 140.
            paint.setStrokeWidth(grosor); paint.setColor(Color.rgb(50, 200, 25));
            float yhierba=suelo+(int)grosor;
            canvas.drawLine(cxcasa-rcasai,yhierba,cxcasa+rcasai,yhierba,paint);
            paint.setColor(paintcolor); paint.setStyle(paintstyle); paint.setStrokeWidth(paintgrueso);
        }
//================================================================		draw menu ================================================================================
        public void ponemenu(){
            // Repaints the header and bottom strip into the bitmap, including the active menu's
            // controls. It then sets mPaint back to the brush style, width and colour, and onDraw
            // relies on that reset after every call.
            mPaint.setStyle(Paint.Style.FILL);
            // Blanks the header so freehand strokes under it disappear.
            mCanvas.drawRect(rheader, paint0);
            mPaint.setStrokeWidth(1);
            rr.bottom = ymax;
            // The strip covers the right two thirds and is escala/2 tall. At xmax 1080 and ymax
            // 2340 it spans x 364–1080 and y 2228–2340.
            rrf.top = ymax - escala / 2;
            rrf.bottom = ymax;
            rrf.left = xmax / 3 + 4;
            rrf.right = xmax;
            nPaint.setColor(Color.rgb(50, 50, 100));
            mCanvas.drawRoundRect(rrf, escala / 10, escala / 10, nPaint);
            mCanvas.drawRoundRect(rlabels, escala / 10, escala / 10, nPaint);
            nPaint.setColor(Color.rgb(150, 150, 100));
            int a= (int) nPaint.measureText("Clear");
            // Clear is centred on xmax/6, the middle of its touch area. The baseline is
            // 60*escalax, which is 108 at escalax 1.8.
            mCanvas.drawText("Clear", xmax / 6-a/2, escalax*60, nPaint);
            // The eraser label turns bright while the eraser is on.
            if (esgoma == 1){
                nPaint.setColor(Color.rgb(200, 200, 150));
            } else{
                nPaint.setColor(Color.rgb(100, 100, 50));
            }
            mCanvas.drawText(" " + getString(R.string.text09), xmax / 3, escalax * 60, nPaint);
            mPaint.setColor(Color.rgb(150, 150, 100));
            if (esmenu == 8) { //=============== menu / pulsado  5 shape brush  lapiz ================================
                nPaint.setColor(Color.rgb(150, 150, 100));
                // Each digit sits a short inset from the left edge of its lonp slot, so it lines
                // up with the five touch bands.
                int bb=(int)nPaint.measureText("  1");
                mCanvas.drawText("1",xmax/3+bb, ymax-escala/5, nPaint);
                mCanvas.drawText("2",xmax/3+bb+lonp, ymax-escala/5, nPaint);
                mCanvas.drawText("3",xmax/3+bb+2*lonp, ymax-escala/5, nPaint);
                mCanvas.drawText("4",xmax/3+bb+3*lonp, ymax-escala/5, nPaint);
                mCanvas.drawText("5",xmax/3+bb+4*lonp, ymax-escala/5, nPaint);
            }
            else if (esmenu == 1) { //============= pulsado  depende cuantos pixel =============
                // A line in the current width and colour previews the brush between the minus and
                // plus signs.
                nPaint.setColor(mycolor);
                nPaint.setStrokeWidth(mylapizw);
                mCanvas.drawLine( xmax/3+escala/2, ymax-escala/4,xmax-escala/2, ymax-escala/4,nPaint);
                mCanvas.drawText( "-", xmax/3+escala/5, ymax-escala/6, nPaint);
                mCanvas.drawText( "+", xmax-escala/5, ymax-escala/6, nPaint);
            } // 1 plus minus
            else if (esmenu == 2) { //========= pulsado  cambiar RGB =====================
                // At xmax 1080 the swatch centres are 450, 630 and 810, in the middle of the red,
                // green and blue touch bands, with the mix at 990. mycolor is recomputed here,
                // which is how colour taps reach mPaint at the end of this method.
                nPaint.setColor(Color.rgb(myr,0,0));
                mCanvas.drawCircle(xmax/3+xmax/12, ymax-escala/4, escala /6, nPaint);
                nPaint.setColor(Color.rgb(0,myg,0));
                mCanvas.drawCircle(xmax/3+xmax/12+xmax/6, ymax-escala/4, escala /6, nPaint);
                nPaint.setColor(Color.rgb(0,0,myb));
                mCanvas.drawCircle(xmax/3+xmax/12+xmax/3, ymax-escala/4, escala /6, nPaint);
                mycolor  = Color.rgb(myr, myg, myb);
                nPaint.setColor(mycolor);
                mCanvas.drawCircle(xmax/3+xmax/12+xmax/3+xmax/6, ymax-escala/4, escala /5, nPaint);
                mCanvas.drawText( "=", xmax/3+xmax/3+xmax/7+xmax/100, ymax-escala/5, nPaint);
                mCanvas.drawText( "+", xmax/3+xmax/6-xmax/64, ymax-escala/5, nPaint);
                mCanvas.drawText( "+", xmax/3+xmax/3-xmax/64, ymax-escala/5, nPaint);
            }  // 2 color RGB
            else if (esmenu == 3) { //=============  pulsado tipo figura muestrame 4====================
                // All four labels are drawn dim first. The chosen one is then redrawn over its
                // slot, bright only while placement mode is on.
                nPaint.setColor(Color.rgb(100, 100, 50));
                mCanvas.drawText(" "+getString(R.string.text01), xmax / 3, ymax - escala / 5, nPaint);     //ovalo  pulsed
                mCanvas.drawText(" "+getString(R.string.text02), xmax / 3 + lon, ymax - escala / 5, nPaint);
                mCanvas.drawText(" "+getString(R.string.text03), xmax / 3 + 2 * lon, ymax - escala / 5, nPaint);
                mCanvas.drawText(" "+getString(R.string.text04), xmax / 3 + 3 * lon, ymax - escala / 5, nPaint);
                if (nmenudibu==1) nPaint.setColor(Color.rgb(200, 200, 150));
                else nPaint.setColor(Color.rgb(100, 100, 50));
                if (figura==1) mCanvas.drawText(" "+getString(R.string.text01), xmax / 3, ymax - escala / 5, nPaint);
                else if (figura==2) mCanvas.drawText(" "+getString(R.string.text02), xmax / 3 + lon, ymax - escala / 5, nPaint);
                else if (figura==3) mCanvas.drawText(" "+getString(R.string.text03), xmax / 3 + 2 * lon, ymax - escala / 5, nPaint);
                else if (figura==4) mCanvas.drawText(" "+getString(R.string.text04), xmax / 3 + 3 * lon, ymax - escala / 5, nPaint);//linea
            }

            else if (esmenu == 4) { //===============  pulsado tipo figura por defecto 4 -------------------
                nPaint.setColor(Color.rgb(100, 100, 50));
                mCanvas.drawText(" "+getString(R.string.text05), xmax / 3, ymax - escala / 5, nPaint);         //circle pulsed
                mCanvas.drawText(" "+getString(R.string.text06), xmax / 3 + lon, ymax - escala / 5, nPaint);
                mCanvas.drawText(" "+getString(R.string.text07), xmax / 3 + 2 * lon, ymax - escala / 5, nPaint);
                mCanvas.drawText(" "+getString(R.string.text08), xmax / 3 + 3 * lon, ymax - escala / 5, nPaint);
                if (nmenudibu==1) nPaint.setColor(Color.rgb(200, 200, 150));
                else nPaint.setColor(Color.rgb(100, 100, 50));
                if (figura2==1) mCanvas.drawText(" "+getString(R.string.text05), xmax / 3, ymax - escala / 5, nPaint);
                else if (figura2==2) mCanvas.drawText(" "+getString(R.string.text06), xmax / 3 + lon, ymax - escala / 5, nPaint);
                else if (figura2==3) mCanvas.drawText(" "+getString(R.string.text07), xmax / 3 + 2 * lon, ymax - escala / 5, nPaint);
                else if (figura2==4) mCanvas.drawText(" "+getString(R.string.text08), xmax / 3 + 3 * lon, ymax - escala / 5, nPaint);
            }
            else if (esmenu == 5) { //===============  pulsado tipo figura por defecto 4 -------------------
                nPaint.setColor(Color.rgb(100, 100, 50));
                mCanvas.drawText(" "+getString(R.string.text10), xmax / 3, ymax - escala / 5, nPaint);        //arbol  pulsed
                mCanvas.drawText(" "+getString(R.string.text11), xmax / 3 + lon, ymax - escala / 5, nPaint);
                mCanvas.drawText(" "+getString(R.string.text12), xmax / 3 + 2 * lon, ymax - escala / 5, nPaint);
                mCanvas.drawText(" Imag", xmax / 3 + 3 * lon, ymax - escala / 5, nPaint);
                if (nmenudibu==1) nPaint.setColor(Color.rgb(200, 200, 150));
                else nPaint.setColor(Color.rgb(100, 100, 50));
                if (figura3==1) mCanvas.drawText(" "+getString(R.string.text10), xmax / 3, ymax - escala / 5, nPaint);
                else if (figura3==2) mCanvas.drawText(" "+getString(R.string.text11), xmax / 3 + lon, ymax - escala / 5, nPaint);
                else if (figura3==3) mCanvas.drawText(" "+getString(R.string.text12), xmax / 3 + 2 * lon, ymax - escala / 5, nPaint);
                else if (figura3==4 && bm!=null) mCanvas.drawText(" Imag", xmax / 3 + 3 * lon, ymax - escala / 5, nPaint);
            }
            else if (esmenu == 9) { //===============  pulsado perro  por defecto 4 -------------------
                nPaint.setColor(Color.rgb(100, 100, 50));
                mCanvas.drawText(" "+getString(R.string.text13), xmax / 3, ymax - escala / 5, nPaint);         //perro  pulsed
                mCanvas.drawText(" "+getString(R.string.text14), xmax / 3 + lon, ymax - escala / 5, nPaint);
                mCanvas.drawText(" "+getString(R.string.text15), xmax / 3 + 2 * lon, ymax - escala / 5, nPaint);
                mCanvas.drawText(" "+getString(R.string.text16), xmax / 3 + 3 * lon, ymax - escala / 5, nPaint);
                if (nmenudibu==1) nPaint.setColor(Color.rgb(200, 200, 150));
                else nPaint.setColor(Color.rgb(100, 100, 50));
                if (figura4==1) mCanvas.drawText(" "+getString(R.string.text13), xmax / 3, ymax - escala / 5, nPaint);
                else if (figura4==2) mCanvas.drawText(" "+getString(R.string.text14), xmax / 3 + lon, ymax - escala / 5, nPaint);
                else if (figura4==3) mCanvas.drawText(" "+getString(R.string.text15), xmax / 3 + 2 * lon, ymax - escala / 5, nPaint);
                else if (figura4==4) mCanvas.drawText(" "+getString(R.string.text16), xmax / 3 + 3 * lon, ymax - escala / 5, nPaint);
            }

            else if (esmenu == 10) { //===============  pulsado tipo figura por defecto 4 -------------------
                nPaint.setColor(Color.rgb(100, 100, 50));
                mCanvas.drawText(" "+getString(R.string.text17), xmax / 3, ymax - escala / 5, nPaint);         //image1  pulsed
                mCanvas.drawText(" "+getString(R.string.text18), xmax / 3 + lon, ymax - escala / 5, nPaint);
                mCanvas.drawText(" "+getString(R.string.text19), xmax / 3 + 2 * lon, ymax - escala / 5, nPaint);
                mCanvas.drawText(" "+getString(R.string.text20), xmax / 3 + 3 * lon, ymax - escala / 5, nPaint);
                if (nmenudibu==1) nPaint.setColor(Color.rgb(200, 200, 150));
                else nPaint.setColor(Color.rgb(100, 100, 50));
                if (figura5==1) mCanvas.drawText(" "+getString(R.string.text17), xmax / 3, ymax - escala / 5, nPaint);
                else if (figura5==2) mCanvas.drawText(" "+getString(R.string.text18), xmax / 3 + lon, ymax - escala / 5, nPaint);
                else if (figura5==3) mCanvas.drawText(" "+getString(R.string.text19), xmax / 3 + 2 * lon, ymax - escala / 5, nPaint);
                else if (figura5==4) mCanvas.drawText(" "+getString(R.string.text20), xmax / 3 + 3 * lon, ymax - escala / 5, nPaint);
            }


            else if (esmenu == 7) {
                // The About label is centred on two thirds of the width and turns bright while
                // About is active.
                int a2= (int) nPaint.measureText("About");
                if (nmenudibu==1) nPaint.setColor(Color.rgb(200, 200, 150));
                else nPaint.setColor(Color.rgb(100, 100, 50));
                mCanvas.drawText("About", xmax *2/ 3-a2/2, ymax-escala/5, nPaint);
            }

            // Restores the brush settings that the menu drawing above may have changed.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mylapizw);
            mPaint.setColor(mycolor);
            rr.bottom=ymax;
        }
//================================================================		draw button menu ================================================================================
        public void pintabotonmenu(Canvas canvas){
            // Draws the menu icon: a black box, then six horizontal lines stacked 8 units apart
            // from 16. Each line is shorter by recta on both sides and 16 grey levels darker, all
            // scaled by escalax. At escalax 1.8 the first line runs 930.6–1060.2 at y 28.8 in grey
            // 200, and the last runs 966.6–1024.2 at y 100.8 in grey 120.
            int c,cd,cmargen=16;
            float xcc,xccd,ycc,inset,recta=4*escalax;
            paintdr.setColor(Color.rgb(0,0,0));
            canvas.drawRect(rmenubutton,paintdr);
            cd=8;
            c=200;
            inset=0;
            for(int n=0; n<6; n++) {
                paintdr.setColor(Color.rgb(c,c,c));
                xcc = xmax-(xl-3)*escalax+inset;
                ycc=cmargen+cd*n;
                xccd = xmax - (xl - 3) * escalax + 72 * escalax - inset;
                canvas.drawLine(xcc, ycc*escalax, xccd, ycc*escalax, paintdr);
                c=c-16;
                inset=inset+recta;
            }
        }
    }
//================================================================		load bitmap from raw ================================================================================
    public Bitmap myloadbm(int resourceid){
        // Decodes a raw resource into a bitmap, closing the stream even if decoding throws and
        // ignoring a failed close. BitmapFactory returns null when the data isn't an image.
        Bitmap mybitmap=null;
        InputStream raw = getResources().openRawResource(resourceid);
        try {
            mybitmap = BitmapFactory.decodeStream(raw);
        }finally
        {
            try {
                raw.close();
            }catch(IOException e){}
        }
        return mybitmap;
    }

//================================================================		menu ================================================================================
    public void mymenustart0(){
        // Opens the menu dialog. The item index, in the order of R.array.select_menu, picks the
        // action: 0 brush type (menu 8), 1 width, 2 colour, 3 and 4 shapes, 5 to 7 the picture
        // menus 5, 9 and 10, 8 open a picture, 9 save, 10 About, 11 quit. Each menu change returns
        // to freehand mode.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogCustom);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("Menu");

        builder.setItems(R.array.select_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The first three choices draw the strip at once. For 3 to 7, the ponemenu call
                // inside the redraw does it.
                if(which==0){
                    esmenu=8;
                    nmenudibu=0;

                    mMyView.ponemenu();
                    mMyView.invalidate();
                }
                else if(which==1){
                    quitagoma();
                    esmenu=1;
                    nmenudibu=0;

                    mMyView.ponemenu();
                    mMyView.invalidate();
                }
                else if(which==2){
                    quitagoma();
                    esmenu=2;
                    nmenudibu=0;

                    mMyView.ponemenu();
                    mMyView.invalidate();
                }
                else if(which==3){
                    esmenu=3;
                    quitagoma();

                    nmenudibu = 0;

                    mPaint.setStrokeWidth(mylapizw);
                    mMyView.invalidate();
                }
                else if(which==4){
                    esmenu=4;
                    quitagoma();

                    nmenudibu = 0;

                    mPaint.setStrokeWidth(mylapizw);
                    mMyView.invalidate();
                }
                else if(which==5) {
                    esmenu = 5;
                    quitagoma();

                    nmenudibu = 0;

                    mPaint.setStrokeWidth(mylapizw);
                    mMyView.invalidate();
                }
                else if(which==6) {
                    esmenu = 9;
                    quitagoma();

                    nmenudibu = 0;

                    mPaint.setStrokeWidth(mylapizw);
                    mMyView.invalidate();
                }
                else if(which==7) {
                    esmenu = 10;
                    quitagoma();

                    nmenudibu = 0;

                    mPaint.setStrokeWidth(mylapizw);
                    mMyView.invalidate();
                }
                else if(which==8){
                    mopen();
                }
                else if(which==9){
                    try {
                        // A failed save is printed and its message shown in a toast.
                        msave(mBitmap);
                    }catch(IOException e){e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();}
                }

                else if(which==10){
                    quitagoma();
                    // The current menu is remembered so About can return to it. Placement mode is
                    // switched on because onDraw shows About only when nmenudibu is 1.
                    rmenu=esmenu;
                    esmenu=7;
                    nmenudibu=1;

                    mMyView.invalidate();
                }
                else if(which==11){
                    finish();
                }
            }
        });


        AlertDialog dialog = builder.create();
        // The dialog is made 60% opaque and shifted from its default centred place: right by
        // xmax-xmax/3 and up by half the screen height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width=WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = xmax-xmax/3;
        lp.y = -ymax/2;
        lp.alpha = 0.6f; // semi-transparent dialog

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
//================================================================		open bitmap from gallery file ================================================================================
    public void mopen(){
        // Asks any app that can supply an image. The result comes back to onActivityResult under
        // request code 1002.
        Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent,1002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored. The old picture is recycled before
        // the new one is decoded, so a failed load leaves no picture, and the loaded-picture slot
        // then draws nothing.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            Uri uri;
            if (data != null) {
                uri = data.getData();
                if (bm!=null){
                    bm.recycle();
                    bm=null;
                }
                try{
                    bm= getBitmapFromUri(uri);
                }catch(IOException e){bm=null; e.printStackTrace();Toast.makeText(getApplicationContext(), "Mallll", Toast.LENGTH_SHORT).show();return;}
                if (bm==null) return;
                // The source rectangle spans the whole picture, as it does for the built-in ones.
                src6.left=0; src6.right=bm.getWidth();
                src6.top=0;  src6.bottom=bm.getHeight();

            }
        }
    }
//================================================================		get bitmap from file ================================================================================
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        // Opens the picked content read-only and decodes it straight from the descriptor, which is
        // closed after decoding. The result is null if the content isn't a decodable image.
        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }
//================================================================		make up name for bitmap ================================================================================
    public String nombrefichero(){
        // Builds a file name from the local time as year, month, day, hour, minute and second,
        // joined with no separators. Every field after the year is padded to two digits.
        String m1="0";
        String m2="0";
        String m3="0";
        String m4="0";
        String m5="0";
        Calendar calendario = Calendar.getInstance();
        // MONTH counts from 0, hence the +1.
        int ano=calendario.get(Calendar.YEAR);
        int mes=calendario.get(Calendar.MONTH)+1;
        int dia=calendario.get(Calendar.DAY_OF_MONTH);
        int hora=calendario.get(Calendar.HOUR_OF_DAY);
        int minuto=calendario.get(Calendar.MINUTE);
        int segundo=calendario.get(Calendar.SECOND);
        // Each mN is "0" for a one-digit field and empty otherwise, so month 3, day 7 and 9:05:42
        // give 03, 07, 09, 05 and 42. The initial values are always replaced.
        if (mes<10) m1="0";
        else m1="";
        if (dia<10) m2="0";
        else m2="";
        if (hora<10) m3="0";
        else m3="";
        if (minuto<10) m4="0";
        else m4="";
        if (segundo<10) m5="0";
        else m5="";
        return ano+ m1+ mes+ m2+ dia+ m3+ hora+ m4+ minuto+ m5+ segundo+".jpg";
    }
    //================================================================		save bitmap ================================================================================
    public void msave(Bitmap mmBitmap) throws IOException {
        // The header and strip are blanked in the painting itself so they are left out of the
        // saved image. They stay black on screen until the next onDraw repaints the menus. rrf.top
        // comes from the last ponemenu call.
        if (mmBitmap == null) return;
        mCanvas.drawRect(mMyView.rsave,paint0);
        mCanvas.drawRect(0,rrf.top,xmax,ymax,paint0);
        // From Android 10 on, the image goes through MediaStore into Pictures as a JPEG at quality
        // 95. Any failure removes the new record and rethrows to the menu handler.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, nombrefichero());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            final ContentResolver resolver = getApplicationContext().getContentResolver();
            OutputStream stream = null;
            Uri uri = null;

            try {
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null)
                {
                    throw new IOException("Failed to create new MediaStore record.");
                }
                stream = resolver.openOutputStream(uri);
                if (stream == null)
                {
                    throw new IOException("Failed to get output stream.");
                }
                // compress reports failure by returning false, which becomes an IOException here
                // so the record is removed.
                if (mmBitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream) == false)
                {
                    throw new IOException("Failed to save bitmap.");
                }
            }
            catch (IOException e)
            {
                if (uri != null) {
                    // Don't leave an orphan entry in the MediaStore
                    resolver.delete(uri, null, null);
                }
                throw e;
            }

            finally
            {
                if (stream != null) {
                    stream.close();
                }
            }
            // Shows the relative folder and the name the image was saved under.
            Toast.makeText(getApplicationContext(), Environment.DIRECTORY_PICTURES+"/"+values.getAsString(MediaStore.Images.Media.DISPLAY_NAME), Toast.LENGTH_LONG).show();
            return;
        }

        // Earlier versions write the file directly into the public Pictures folder at quality 80.
        // The method returns without a message if storage isn't mounted, the folder can't be
        // created or the file can't be opened.
        String estado = Environment.getExternalStorageState();
        if (!estado.equals(Environment.MEDIA_MOUNTED))return;
        File direcmp = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!direcmp.exists()){
            if (!direcmp.mkdirs()){
            return;
        }    }
        File newPic = new File( direcmp, nombrefichero() );

        BufferedOutputStream bos;
        try {
            direcmp.mkdirs();
            // FileOutputStream replaces an existing file with the same name, so two saves within
            // one second keep only the later one.
            FileOutputStream file = new FileOutputStream(newPic.toString());
            bos = new BufferedOutputStream(file);
        } catch (IOException e) {
            return;
        }
        // A failed flush or close also counts as a failed save.
        boolean guardado = mmBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos );
        try {
            bos.flush() ;
        }catch (IOException e){guardado = false;}
        try {
            bos.close();
        }catch (IOException e){guardado = false;}
        // A file that was not wholly written is removed, and the failure passed on.
        if (!guardado){
            newPic.delete();
            throw new IOException("Failed to save bitmap.");
        }
        Toast.makeText(getApplicationContext(), newPic.toString(), Toast.LENGTH_LONG).show();

        // Asks the media scanner to index the new file so gallery apps list it. The completion
        // callback does nothing.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[] {newPic.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {}
        });
    }

}
