/*
 * Robolectric tests of the Search screen against a local CatalogueServer that starts before each
 * test and stops after it. search() submits a phrase through the SearchView, waits for the adapter
 * a finished search sets, and returns each row as "name / artist". It also checks that each row's
 * tag is its item. The tests cover matches, no match, no network, a failed request, recreation,
 * and downloads that save the track and notify, keep an existing file, or keep nothing after a
 * failure.
 */
package tallavia.songdownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.VideoView;

import com.appunite.appunitevideoplayer.PlayerActivity;
import com.tallavia.songdownloader.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import jamendo.CatalogueServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Expected download path: the slash in the artist "Night/Day" becomes an underscore in the
     * file name, and track id 1005 is in parentheses.
     */
    private final File boats = new File(Environment.getExternalStorageDirectory(), "Downloader/Night_Day - Paper Boats (1005).mp3");
    private CatalogueServer server;
    private ActivityController<Search> controller;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startCatalogue();
        controller = Robolectric.buildActivity(Search.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView results() {
        return controller.get().findViewById(R.id.list_view_search_results);
    }

    private String[] search(String phrase) throws InterruptedException {
        ListView list = results();
        // Clears the adapter first, so waiting for a non-null adapter waits for this search and
        // not for results already shown.
        list.setAdapter(null);
        ((SearchView) controller.get().findViewById(R.id.searchViewText)).setQuery(phrase, true);
        TestHost.waitUntil(() -> list.getAdapter() != null);
        String[] rows = new String[list.getCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows[i] = ((TextView) row.findViewById(android.R.id.text1)).getText() + " / "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText();
            // Each row's tag must be the same item the list holds at that position.
            assertEquals(list.getItemAtPosition(i), row.getTag());
        }
        return rows;
    }

    @Test
    public void searchListsTheMatchingTracks() throws Exception {
        assertArrayEquals(new String[] {"Morning Light / Ana Vela", "Light Rain / The Lanterns"}, search("light"));
        // "light & rain" narrows the two matches to one, so the "&" reaches the server as part of
        // the phrase.
        assertArrayEquals(new String[] {"Light Rain / The Lanterns"}, search("light & rain"));
    }

    @Test
    public void searchWithoutMatchShowsTheEmptyView() throws Exception {
        assertEquals(0, search("nothing like this").length);
        // No rows means the empty view is shown.
        assertEquals(View.VISIBLE, controller.get().findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void searchWithoutNetworkAlertsAndSendsNothing() throws Exception {
        // A null active network makes hasNetworkConnection return false.
        shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((SearchView) controller.get().findViewById(R.id.searchViewText)).setQuery("light", true);
        // Gives any background work time, then idles the looper. After that, both the alert and
        // the absence of an adapter can be checked.
        Thread.sleep(500);
        shadowOf(controller.get().getMainLooper()).idle();

        assertEquals(controller.get().getString(R.string.text_no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(results().getAdapter());
    }

    /** Waits until the given dialog closes, then gives the message of the dialog shown last. */
    private String messageAfterClosing(AlertDialog progress) throws InterruptedException {
        // The alert to check appears after the progress dialog closes, so the latest dialog at
        // that point is that alert.
        TestHost.waitUntil(() -> !progress.isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void searchThatFailsAlertsAndListsNothing() throws Exception {
        // With the server stopped, the request fails.
        server.stop();
        ((SearchView) controller.get().findViewById(R.id.searchViewText)).setQuery("light", true);
        // Right after submit, the latest dialog is the search's progress dialog.
        assertEquals(controller.get().getString(R.string.test_failed_to_load_results), messageAfterClosing(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(results().getAdapter());
    }

    @Test
    public void resultsSurviveRecreation() throws Exception {
        search("light");
        controller.recreate();
        assertEquals(2, results().getCount());
    }

    private void chooseFirstResult() {
        ListView list = results();
        // Clicks row 0 with its adapter-built view, which carries the MusicItem tag.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void downloadSavesTheTrackAndNotifies() throws Exception {
        search("boats");
        chooseFirstResult();
        // Choosing a result opens a licence dialog whose message carries the track's licence URL
        // as a link.
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.dialog_before_download_title), shadowOf(licence).getTitle());
        TextView message = licence.findViewById(android.R.id.message);
        assertEquals("http://creativecommons.org/licenses/by-sa/3.0/", message.getUrls()[0].getURL());
        licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Waits for two toasts; the latest one holds the success text.
        TestHost.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        // The saved file must equal the stub audio served for id 1005, byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/catalogue/audio/1005.mp3")), Files.readAllBytes(boats.toPath()));
        assertEquals(" Download sucessfully ...", ShadowToast.getTextOfLatestToast());

        NotificationManager notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the first notification opens PlayerActivity for the saved file.
        Intent player = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        PlayerActivity playerActivity = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        VideoView video = (VideoView) ((ViewGroup) playerActivity.findViewById(android.R.id.content)).getChildAt(0);
        // PlayerActivity gets a file URI of the download and the track title with the slash kept.
        assertEquals("file://" + boats, shadowOf(video).getVideoURIString());
        assertEquals("Night/Day - Paper Boats", playerActivity.getTitle());
    }

    @Test
    public void downloadLeavesAnExistingFileAsItIs() throws Exception {
        search("boats");
        boats.getParentFile().mkdirs();
        // A three-byte file already at the target path must be left unchanged by the download.
        Files.write(boats.toPath(), new byte[] {1, 2, 3});
        chooseFirstResult();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(boats.toPath()));
    }

    @Test
    public void downloadThatFailsAlertsAndKeepsNoFile() throws Exception {
        search("boats");
        // Stopping the server after the search makes only the download fail.
        server.stop();
        chooseFirstResult();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(controller.get().getString(R.string.test_failed_to_load_results), messageAfterClosing(ShadowAlertDialog.getLatestAlertDialog()));
        // Only one toast appears, not the two of a finished download, and no file is left behind.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(boats.exists());
    }
}
