package com.lanroro.andybray.foxandhens;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanroro.andybray.foxandhens.Database.DatabaseManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;

/** Shared steps of the tests. */
class TestSupport {
    /** DatabaseManager is a process-wide singleton: start each test on its own new database. */
    static void freshDatabase() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        DatabaseManager.initialize(RuntimeEnvironment.getApplication());
    }

    /** Draws the activity's window as a person would see it into target/NAME.png. */
    static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
