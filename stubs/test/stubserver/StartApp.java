package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melnebex.hseq.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import no.melnebex.utils.SharedPreferencesHelper;

/**
 * The host's part, not a test: starts the stubs/ server on a loopback port, launches the launcher
 * activity under Robolectric, the app's host here, and writes a PNG of its first screen.
 * Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        CheckServer server = new CheckServer();
        SharedPreferencesHelper sph = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
        sph.putValue(SharedPreferencesHelper.SERVER_URL, server.url());
        sph.apply();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 10000;
        while (sph.getValue(SharedPreferencesHelper.SETTING_CHECKLIST) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen (checks from " + server.url() + "): " + png.getAbsolutePath());
        server.stop();
    }
}
