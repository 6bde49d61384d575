/*
 * Starts a local catalogue server and points the app's search and download address preferences at
 * it. It also lets tests wait on the main thread for asynchronous work to finish, and the returned
 * server keeps running until its stop is called.
 */
package tallavia.songdownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import jamendo.CatalogueServer;
import org.robolectric.RuntimeEnvironment;

/** The catalogue stand-in, with the app's address settings pointed at it, and waiting on the main looper. */
final class TestHost {

    static CatalogueServer startCatalogue() throws IOException {
        // Port 0 lets the system choose a free port, which port() then reports.
        CatalogueServer server = new CatalogueServer(Paths.get("stubs/catalogue"), 0);
        String base = "http://127.0.0.1:" + server.port();
        // commit writes synchronously, so both addresses are stored before the server is returned.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("search_url", base + "/solr/jamcom?q={query}&start=0&fq=license_cc:(-nc)")
                .putString("download_url", base + "/download/track/{id}/mp32")
                .commit();
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs the work queued on the main looper, so results posted from background threads
            // are delivered; the sleep gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
