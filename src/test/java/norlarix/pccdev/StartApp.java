/*
 * Resolves the launcher activity through an intent instead of naming a class, so a change to the
 * manifest's launcher changes what is shown. NATIVE graphics mode lets draw() produce real pixels.
 * The qualifiers fix the screen at 360×640 dp, xhdpi.
 */
package norlarix.pccdev;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: `mvn test -Dtest=StartApp` starts the stand-in server, opens the manifest's launcher
 * activity as Android would, and saves the screen it shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The server starts first, so that requests made during setup() have a server to reach.
        StubServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // Fails if the manifest gives this package no launcher activity.
        assertNotNull(info);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity a = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        View root = a.getWindow().getDecorView();
        // The decor view has its laid-out size only after setup(); a zero width or height would
        // make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, which Maven sets to the project root.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + info.activityInfo.name + " saved to target/screen.png");
    }
}
