/*
 * Starts a BackendlessServer through AppHost from the path in backendless.data, launches
 * MainActivity, prints each entry its list adapter holds and saves the activity window as a PNG;
 * the server stays open for the whole run and closes when the outer try block ends.
 */
package com.telvetec.test;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.test.stub.BackendlessServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start (mvn -B test -Pstart): Robolectric as the Android host, the list read from the
 * Backendless server stand-in with the data file -Dbackendless.data, each row printed and the
 * screen written to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (BackendlessServer server = AppHost.backend(System.getProperty("backendless.data"))) {
            // The rows are read right after launch, so the printout shows only what the adapter
            // already holds at that moment.
            MainActivity activity = AppHost.launch().get();
            RecyclerView list = activity.findViewById(R.id.recyclerview);
            ProxAdapter adapter = (ProxAdapter) list.getAdapter();
            System.out.println("Proxy list (" + server.url() + ", " + System.getProperty("backendless.data") + "):");
            for (ProxyCls row : adapter.getData()) {
                // Header entries print as [AD] in place of their country, link, likes and time
                // fields.
                System.out.println(row.isHeader ? "  [AD]" : "  " + row.keshvar + " | " + row.link + " | " + row.likes + " | " + row.time);
            }
            View screen = activity.getWindow().getDecorView();
            // The decor view must already be laid out, since a width or height of zero makes
            // createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, so a missing target folder
            // there makes FileOutputStream throw FileNotFoundException; PNG ignores the quality
            // value of 100.
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/start-screen.png");
        }
    }
}
