/*
 * Starts the local servers, then builds StartActivity from the launcher or link intent. If
 * StartActivity started another activity, that one is built as well, but only this one hop is
 * followed. The main looper is then idled for about a second so posted work can update the screen.
 * Finally the shown window's decor view is drawn into a bitmap, written as PNG and its path
 * printed.
 */
package ru.ixrobex.alexangan.zvonilka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.ixrobex.alexangan.zvonilka.ui.activities.StartActivity;
import servers.StandInServers;

/**
 * The README's start command: starts the stand-in servers, sends the launcher intent (or, with
 * -Dlink=t1app://..., the link) to StartActivity, then prints the activity that is on screen and
 * saves a screenshot of it to target/screenshots/start.png. Not a test: surefire runs it only when
 * named with -Dtest=StartApp.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServers.start();
        // An empty -Dlink value is treated like no link, giving the launcher intent.
        String link = System.getProperty("link");
        Intent launch = link == null || link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The component is set explicitly, so the intent reaches StartActivity whatever its
        // action.
        launch.setClass(org.robolectric.RuntimeEnvironment.getApplication(), StartActivity.class);
        Activity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity shown = start;
        // A null intent means StartActivity finished its work without leaving, so the screenshot
        // shows StartActivity itself.
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            shown = Robolectric.buildActivity(cls, next).setup().get();
        }
        // Twenty rounds of idle() with a 50 ms sleep give background threads about a second to
        // post results that the looper then runs.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = shown.getWindow().getDecorView();
        // The qualifiers give a 360x640 dp screen at xhdpi, two pixels per dp, so the bitmap is
        // about 720x1280; a zero-sized decor view would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes draw() render real pixels instead of an empty canvas.
        root.draw(new Canvas(bitmap));
        // -Dscreenshot.dir overrides the output folder.
        File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("On screen: " + shown.getClass().getName());
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
