/*
 * Holds the Java side of the native remote library. A static initialiser loads the library and
 * prepares drawing objects and frame buffers. sendKeyByName is the entry the other classes in this
 * document call to send a command. Its type argument selects the kind of command: callers here use
 * 0 for key names, and 1 to 3 for the IP, TV model and connection mode values from Settings.
 */
package com.obratix.remote.control;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioTrack;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

/* Wrapper around the native remote control library. */
public class Nativer
{
    private static boolean initialized = false;

    private static int screenWidthDefault = 320;
    private static int screenHeightDefault = 240;
    
    private static int videoWidth = 320;
    private static int videoHeight = 240;
    
    private static AudioTrack audioTrack = null;
    private static boolean audioStarted = false;
    private static boolean muted = false;
    
    private static boolean connected = false;
    private static boolean streaming = false;
    private static boolean decoding = false;
    
    private static Paint overlayPaint = null;
    private static Paint textPaint = new Paint();
    
    private static boolean paused = false;
    private static boolean rendering = false;
    private static boolean scaling = true;
    private static boolean fullscreen = false;
    
    static long frameTime = 0;
    static int frameIndex = 0;
    static int frameCount = 0;
    private static Thread renderThread = null;
    private static Object frameLock;
    private static SurfaceHolder surfaceHolder;

    private static Bitmap frameBitmap;
    private static ByteBuffer frameBuffer;
    private static int pixels[];
    private static boolean dirty;

    private static Matrix drawMatrix;

    private static int frameWidth;
    private static int frameHeight;
    
    public static native void sendKey(int type, int keycode, String keyName);
    /**
     * The command is identified only by its type and name, because keycode is always passed as 0.
     */
    public static void sendKeyByName(int type, String keyName){
    	sendKey(type, 0, keyName);
    }
    
    static
    {
    	// A load failure is only logged, so class loading still succeeds, but any later call to
    	// sendKey then throws UnsatisfiedLinkError.
    	try {
	        System.loadLibrary("powernetremotecontrol");
    	} catch(Error e) {
    		e.printStackTrace();
    	}
        textPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(16);

        frameLock = new Object();
        surfaceHolder = null;
        frameBitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
        frameBuffer = null;
        // Sized for frames of up to 1280×720, while the bitmap and the frame size start at
        // 320×240.
        pixels = new int[1280*720];
        dirty = false;
        drawMatrix = new Matrix();
        frameWidth = 320;
        frameHeight = 240;

    }
}
