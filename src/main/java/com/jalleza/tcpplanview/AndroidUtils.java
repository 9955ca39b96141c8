package com.jalleza.tcpplanview;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Singleton giving the app's name, the screen in front and the platform services the other
 * classes need: permissions, data files, screenshots and messages to the user.
 */
class AndroidUtils {
    private static AndroidUtils instance = null;
    private String appName = null;
    private Activity activity = null;
    ExitAppDelegate exitAppDelegate = null;

    static synchronized AndroidUtils getInstance() {
        if (instance == null) instance = new AndroidUtils();
        return instance;
    }

    void setAppName(String name) {
        appName = name;
    }

    String getAppName() {
        return appName;
    }

    synchronized void setActivity(Activity current) {
        activity = current;
    }

    synchronized Activity getActivity() {
        return activity;
    }

    // asks the user at run time for a permission not granted yet
    void requestPermission(String permission) {
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permission}, 0);
        }
    }

    /**
     * A new file name in the app's data folder: the app's name, the time stamp yyyyMMddHHmmss
     * and the extension, as FileUtils.fileIsOlderThan expects.
     */
    String getDataFilePath(String ext) {
        String dir = activity.getFilesDir().getPath();
        FileUtils.createDir(dir);
        return dir + "/" + appName + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "." + ext;
    }

    // draws the view into a bitmap and writes it as a PNG; false if that fails
    boolean saveScreenshot(View view, String path) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(path)) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            return false;
        }
    }

    // shows the text to the user, on the UI thread whichever thread calls
    void displayAlertMsg(final String text, final boolean isError) {
        final Activity current = getActivity();
        if (current == null) return;
        current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(current, text, (isError ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
            }
        });
    }

    void displayAlertMsg(int stringId, boolean isError) {
        displayAlertMsg(getActivity().getResources().getString(stringId), isError);
    }

    boolean onUIThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }
}
