/*
 * Robolectric tests of MainActivity, with its two fragments looked up by tag, over a Downloader
 * folder seeded with two one-byte files. SearchFragment gets its results handed in through
 * searchComplete instead of a query, and one of them is downloaded from a local CatalogueServer.
 * Other tests check that results and status survive recreation. BrowserFragment's list, seek bar,
 * status and delete confirmation are driven through its public methods.
 */
package tallavia.songdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallavia.songdownloader.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jamendo.CatalogueServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tallavia.songdownloader.beans.FileItem;
import tallavia.songdownloader.beans.MusicItem;
import tallavia.songdownloader.fragments.BrowserFragment;
import tallavia.songdownloader.fragments.SearchFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final File folder = new File(Environment.getExternalStorageDirectory(), "Downloader");
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        folder.mkdirs();
        Files.write(new File(folder, "a.mp3").toPath(), new byte[] {1});
        Files.write(new File(folder, "b.mp3").toPath(), new byte[] {2});
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private SearchFragment search() {
        return (SearchFragment) controller.get().getSupportFragmentManager().findFragmentByTag(SearchFragment.NAME);
    }

    private BrowserFragment browser() {
        return (BrowserFragment) controller.get().getSupportFragmentManager().findFragmentByTag(BrowserFragment.NAME);
    }

    private ListView view(int id) {
        return controller.get().findViewById(id);
    }

    /**
     * Builds a result without any search. Every track gets the same licence URL, so the download
     * dialog has a link to show.
     */
    private static MusicItem track(String id, String name, String artist) {
        MusicItem item = new MusicItem();
        item.setId(id);
        item.setName(name);
        item.setArtistName(artist);
        item.setLicenceUrl("http://creativecommons.org/licenses/by/3.0/");
        return item;
    }

    @Test
    public void searchFragmentDownloadsAChosenResult() throws Exception {
        // The download needs the local catalogue server; searchComplete puts the two results into
        // the fragment without asking it.
        CatalogueServer server = TestHost.startCatalogue();
        search().searchComplete(Arrays.asList(track("1003", "Blue Harbour", "The Lanterns"), track("1004", "Light Rain", "The Lanterns")));
        ListView results = view(R.id.list_view_search_results);
        assertEquals(2, results.getCount());

        // Passes a real row view built by the adapter, which carries the MusicItem tag.
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The file name follows "artist - name (id).mp3", here for track 1004.
        File file = new File(folder, "The Lanterns - Light Rain (1004).mp3");
        // Waits until the file reaches its full expected length of 504 bytes.
        TestHost.waitUntil(() -> file.length() == 504);
        server.stop();
    }

    @Test
    public void resultsAndStatusSurviveRecreation() {
        search().searchComplete(Arrays.asList(track("1003", "Blue Harbour", "The Lanterns")));
        browser().updateStatus("Playing");
        // Recreation must bring back both the single result and the status text.
        controller.recreate();
        assertEquals(1, view(R.id.list_view_search_results).getCount());
        assertEquals("Playing", ((TextView) controller.get().findViewById(R.id.textCurrentStatus)).getText().toString());
    }

    @Test
    public void browserFragmentListsChecksAndUpdates() {
        ListView files = view(R.id.list_view_local_files);
        assertEquals(2, files.getCount());
        // Clicking row 1 with a null view must still check it.
        files.performItemClick(null, 1, 1);
        assertTrue(files.isItemChecked(1));

        // setViewPosition moves the checked row to 0 without any click.
        browser().setViewPosition(0);
        // updateProgress(duration, position): 5000 becomes the seek bar's max and 1200 its
        // progress.
        browser().updateProgress(5000, 1200);
        browser().updateStatus("Stopped");
        SeekBar seekBar = controller.get().findViewById(R.id.seekBarSongProgress);
        assertTrue(files.isItemChecked(0));
        assertEquals(5000, seekBar.getMax());
        assertEquals(1200, seekBar.getProgress());
        assertEquals("Stopped", ((TextView) controller.get().findViewById(R.id.textCurrentStatus)).getText().toString());
        // A duration of -1 doesn't change the max, which stays 5000.
        browser().updateProgress(-1, 300);
        assertEquals(5000, seekBar.getMax());
    }

    @Test
    public void browserFragmentDeletesAfterYes() {
        ListView files = view(R.id.list_view_local_files);
        // Finds the file by the row's name, since the list order isn't taken for granted.
        File first = new File(folder, ((FileItem) files.getItemAtPosition(0)).getName());
        files.getOnItemLongClickListener().onItemLongClick(files, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the delete and the list refresh finish; one file is then left.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertEquals(1, view(R.id.list_view_local_files).getCount());
    }
}
