/*
 * Runs the app's start-up chain without naming any class: the launch intent gives the launcher
 * activity, that activity's next started intent gives the main screen, and the main screen's
 * started intent gives the service. The main screen is made visible and drawn with native graphics
 * in the fixed w360dp-h640dp-xhdpi configuration, so the printed texts and the saved picture match
 * that screen size. The looper is advanced three seconds before reading the screen, so what is
 * captured comes after the timed cover is gone.
 */
package com.qualedex.screen.capture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the app under Robolectric as Android's launcher does, on a device where drawing over other
 * apps is allowed: the launcher activity, the main screen it opens and the service the main screen
 * starts. Prints the texts the main screen shows and saves a picture of it as target/main-screen.png.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the launcher is built, so every component in the chain sees the overlay as
        // allowed from its first check.
        ShadowSettings.setCanDrawOverlays(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        // Runs the launcher's posted work, so its hand-off to the main screen has happened before
        // the next started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(launcher).getNextStartedActivity();
        // visible() attaches the window, so the views are laid out and have sizes for the bitmap
        // and the visibility checks below.
        Activity activity = Robolectric.buildActivity(activityClass(main), main).setup().visible().get();
        Intent service = shadowOf(app).getNextStartedService();
        // Creates the service and sends one start command with flags 0 and start id 1, as the
        // system would after startService.
        Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service)
                .create().startCommand(0, 1);
        System.out.println("Started " + launch.getComponent().getShortClassName() + " -> "
                + main.getComponent().getShortClassName() + ", service " + service.getComponent().getShortClassName());
        // The white cover over the main screen goes after at most 2.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View screen = activity.getWindow().getDecorView();
        System.out.println("Texts on the main screen:");
        printTexts(screen);
        // Bitmap.createBitmap rejects a width or height of zero, so this depends on the layout
        // done by visible() above.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/main-screen.png");
        // Try-with-resources closes the file even if compress fails.
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the main screen: " + file.getAbsolutePath());
    }

    /**
     * Throws ClassCastException if the intent names a class that is not an Activity, and
     * ClassNotFoundException if the class is not on the test classpath.
     */
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /**
     * Prints the tree depth-first. A view that is not shown or has no visible area is skipped
     * together with its whole subtree. A TextView with text prints that text; any other view, or
     * an empty TextView, prints its content description in brackets if it has one.
     */
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
