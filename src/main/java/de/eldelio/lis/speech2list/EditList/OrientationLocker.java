/*
 * Fixes the activity's orientation at whatever the screen shows now, and can later release it.
 * lockOrientation reads the display's rotation and size, maps them to a fixed portrait or
 * landscape constant, and requests it on the activity. unlockOrientation requests the unspecified
 * orientation again. Both methods cast the stored context to Activity, so it must be one.
 */
package de.eldelio.lis.speech2list.EditList;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationLocker
{
    private Context context;

    public OrientationLocker(Context context)
    {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    void lockOrientation()
    {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        int height;
        int width;
        // Newer API levels give the size through a Point. Older ones only have the deprecated
        // getHeight and getWidth, which is why the method suppresses deprecation warnings.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else
        {
            height = display.getHeight();
            width = display.getWidth();
        }

        // if the device's natural orientation is landscape, shift the rotation by one step:
        if ( ((height - width) < 0) && (rotation == Surface.ROTATION_0) ) rotation++;

        // Stays unspecified only if the rotation matches no case below.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        // if the display is currently wider than high:
        if (height < width)
        {
            // rotation constants: 0 = Portrait, 1 = Landscape, 2 = Portrait, 3 = Landscape (on a smartphone)
            switch (rotation)
            {
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                    // Example: a device whose natural orientation is landscape, held at rotation
                    // 0, reports width greater than height. The rotation is raised to 1
                    // (ROTATION_90), so it lands here and gets LANDSCAPE.
                    orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                    // The reverse constants are requested only above FROYO. On older versions
                    // these rotations fall back to plain landscape, which may show the screen
                    // upside down relative to the device.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
                        orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    else
                        orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                default:
                    break;
            }
        }
        // if the display is currently higher than wide or if the device is square:
        else
        {
            // rotation constants: 0 = Portrait, 1 = Landscape, 2 = Portrait, 3 = Landscape (on a smartphone)
            switch (rotation)
            {
                case Surface.ROTATION_0:
                case Surface.ROTATION_270:
                    // On a screen that is taller than wide, rotations 0 and 270 count as upright
                    // portrait, and 90 and 180 count as reverse portrait.
                    orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_180:
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
                        orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    else
                        orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                default:
                    break;
            }
        }
        ((Activity) context).setRequestedOrientation(orientation);
    }

    /**
     * Undoes lockOrientation by handing the choice of orientation back to the system and sensor.
     */
    void unlockOrientation()
    {
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
