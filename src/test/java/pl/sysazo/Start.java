package pl.sysazo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

import pl.sysazo.Activitis.SplashScreen;

/**
 * The README's start: the launcher SplashScreen under Robolectric with the real AppController and
 * flow, against the replacement server. It follows the screens the app opens until the flow
 * settles, prints the visible texts of the screen reached and, where Robolectric's native graphics
 * load (x86-64), saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        String arch = System.getProperty("os.arch");
        if (arch.equals("amd64") || arch.equals("x86_64"))
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppRun.server();
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        for (Intent next; (next = AppRun.nextStarted(8000)) != null; )
            screen = AppRun.launch(next);
        AppRun.settle(2000);

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        AppRun.texts(screen).forEach(text -> System.out.println("  " + text));
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        }
    }
}
