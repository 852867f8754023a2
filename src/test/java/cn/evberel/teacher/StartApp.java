/*
 * Runs as a test that captures the app's screens. It starts the start screen on the seeded service
 * and saves a picture of it. It then signs in as the seed teacher, waits for the main tabs and for
 * the courses list's rows, and saves a second picture. Each picture is drawn from the window's
 * root view into a PNG file under target/screenshots.
 */
package cn.evberel.teacher;

import static cn.evberel.teacher.AppTestSupport.start;
import static cn.evberel.teacher.AppTestSupport.tabList;
import static cn.evberel.teacher.AppTestSupport.typeSignIn;
import static cn.evberel.teacher.AppTestSupport.waitFor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.evberel.teacher.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the service and the app, saves the sign-in screen, signs in as
 * the seed teacher and saves the main screen, into target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void startAndSignIn() throws Exception {
        MainActivity main = start();
        save(main, "1-sign-in.png");
        typeSignIn(main, "teacher", "123456");
        waitFor("the main screen", () -> main.findViewById(R.id.main_tabs).isShown());
        // Waits until the courses list holds more than its header row, so the saved screen shows
        // data.
        tabList(main, 0);
        save(main, "2-main-courses.png");
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // Created when missing; a file with the same name is overwritten.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + new File(dir, name).getAbsolutePath());
    }
}
