/*
 * Robolectric tests of the Library screen over a Downloader folder on external storage. The folder
 * is seeded with two three-byte mp3 files, each registered with the shadow media player as 60
 * seconds long. The tests cover listing, the empty view, tap to play, delete confirmation,
 * restoring the status, ad failure, and MusicService playback driven by the screen's buttons, the
 * seek bar and the phone's call state. The helpers read the list and the status view, and idle the
 * main looper after clicks so posted work has run before each assert.
 */
package tallavia.songdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.tallavia.songdownloader.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import tallavia.songdownloader.beans.FileItem;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * The folder Library lists; each test's files are written here.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Downloader");
    private ActivityController<Library> controller;

    @Before
    public void setUp() throws Exception {
        folder.mkdirs();
        for (String name : new String[] {"a.mp3", "b.mp3"}) {
            File file = new File(folder, name);
            Files.write(file.toPath(), new byte[] {1, 2, 3});
            // Registers the path with the shadow player with a 60000 ms duration and no
            // preparation delay. The seek-bar max and the 61-second idle below rely on that
            // length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // setup() runs create, start, resume and visible, so the list is already filled when a
        // test begins.
        controller = Robolectric.buildActivity(Library.class).setup();
    }

    private ListView list() {
        return controller.get().findViewById(R.id.list_view_local_files);
    }

    private FileItem row(int position) {
        return (FileItem) list().getItemAtPosition(position);
    }

    private static void idle() {
        // Runs the tasks waiting on the main looper, so work posted by clicks and callbacks is
        // done before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int button) {
        controller.get().findViewById(button).performClick();
        idle();
    }

    private String status() {
        return ((TextView) controller.get().findViewById(R.id.textCurrentStatus)).getText().toString();
    }

    @Test
    public void listsTheDownloadedFiles() {
        ListView list = list();
        assertEquals(2, list.getCount());
        // Builds row 0 directly from the adapter and checks both text lines.
        View view = list.getAdapter().getView(0, null, list);
        assertEquals(row(0).getName(), ((TextView) view.findViewById(android.R.id.text1)).getText().toString());
        // Each seeded file is three bytes, which formats as "3 B".
        assertEquals("3 B", ((TextView) view.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void anEmptyFolderShowsTheEmptyView() {
        for (File file : folder.listFiles()) {
            file.delete();
        }
        // reload() reads the now-empty folder again; the list must then fall back to
        // android.R.id.empty.
        controller.get().reload();
        assertEquals(View.VISIBLE, controller.get().findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void tapPlaysTheFile() {
        // The click passes a null view, so Library's handler has to take the item from the
        // position, not from the view.
        list().performItemClick(null, 1, 1);
        // The started intent is only recorded, not run, so the test builds VideoPlayActivity from
        // it itself.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(row(1).getPath(), intent.getStringExtra(Intent.EXTRA_TEXT));

        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        // VideoPlayActivity makes the VideoView its content view, so it is the first child of
        // android.R.id.content.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(row(1).getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }

    @Test
    public void longPressDeletesAfterYesOnly() {
        // Captured first, so the path is still known after the list shrinks.
        FileItem kept = row(0);
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        // The negative answer comes first: the file must survive it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(new File(kept.getPath()).exists());

        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(kept.getPath()).exists());
        assertEquals(1, list().getCount());
        // The delete is followed by a second alert; for a file named a.mp3 it reads "File `a.mp3`
        // was deleted.".
        assertEquals(String.format("File `%s` was deleted.", kept.getName()), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Deleting also asks for MusicService to be stopped, which the next stopped-service record
        // shows.
        assertEquals(MusicService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void statusSurvivesRecreation() {
        // recreate() tears the activity down and restores it from saved state, so the status text
        // has to be saved and put back.
        controller.get().updateStatus("Playing");
        controller.recreate();
        assertEquals("Playing", status());
    }

    @Test
    public void adsThatFailToLoadLeaveTheScreen() {
        // Five seconds of main-looper time lets the ad request fail. Afterwards the placeholder
        // must be gone, no activity started and the list unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, controller.get().findViewById(R.id.fl_adplaceholder).getVisibility());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(2, list().getCount());
    }

    /** Plays both rows from the given one, starting MusicService as the platform would. */
    private ServiceController<MusicService> playBoth(int index) {
        List<FileItem> files = new ArrayList<>();
        files.add(row(0));
        files.add(row(1));
        // playSongFromList only sends a start intent. Robolectric records it without running the
        // service, so the recorded intent is handed to a service built by hand.
        controller.get().playSongFromList(files, index);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) delivers onStartCommand once, with flags 0 and start id 1.
        return Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void backgroundPlaybackFollowsTheControls() throws Exception {
        Library library = controller.get();
        ServiceController<MusicService> service = playBoth(1);
        // Reads MusicService's private "player" field by reflection, so its state can be checked
        // directly. The name must match the field.
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "player");
        SeekBar seekBar = library.findViewById(R.id.seekBarSongProgress);

        // The seek bar's max becomes the 60000 ms duration once progress reaches the screen, and
        // the status must then read as playing.
        TestHost.waitUntil(() -> seekBar.getMax() == 60000);
        assertEquals(library.getString(R.string.state_playing), status());
        // Playback started at index 1, so row 1 is the checked row.
        assertTrue(list().isItemChecked(1));
        assertEquals(DataSource.toDataSource(row(1).getPath()), shadowOf(player).getDataSource());

        // fromUser true stands for a drag. 30000 ms is half the track, and the player must seek
        // there.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        idle();
        assertEquals(30000, player.getCurrentPosition());

        press(R.id.buttonPause);
        assertFalse(player.isPlaying());
        // Play after pause must resume at 30000, not start over.
        press(R.id.buttonPlay);
        assertTrue(player.isPlaying());
        assertEquals(30000, player.getCurrentPosition());
        // With two rows, Next from row 1 wraps to row 0, and Prev from row 0 wraps back to row 1.
        press(R.id.buttonNext);
        assertTrue(list().isItemChecked(0));
        press(R.id.buttonPrev);
        assertTrue(list().isItemChecked(1));

        // 61 seconds passes the 60-second end of row 1, so completion moves on and wraps to row 0.
        // The player's data source follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(list().isItemChecked(0));
        assertEquals(DataSource.toDataSource(row(0).getPath()), shadowOf(player).getDataSource());

        NotificationManager notifications = (NotificationManager) library.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's notification uses id 99999 and has a nonzero icon. Tapping it opens
        // MainActivity.
        assertNotEquals(0, shadowOf(notifications).getNotification(99999).icon);
        Intent open = shadowOf(shadowOf(notifications).getNotification(99999).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Destroying the service must report the stopped state back to the screen.
        service.destroy();
        assertEquals(library.getString(R.string.state_stopped), status());
    }

    @Test
    public void aCallPausesPlaybackAndItsEndResumesOnlyThat() throws Exception {
        ServiceController<MusicService> service = playBoth(0);
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "player");
        // Idles so playback of row 0 has begun before seeking to 20000 ms.
        idle();
        player.seekTo(20000);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE));

        // Ringing pauses at once; the change back to idle resumes at the same 20000 ms.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(player.isPlaying());
        assertEquals(20000, player.getCurrentPosition());

        // After the user pauses, a call that starts and ends must leave playback paused. Only a
        // pause that a call caused is resumed.
        press(R.id.buttonPause);
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertFalse(player.isPlaying());
    }

    @Test
    public void aStartDuringACallAndASecondStartKeepOnePlayer() throws Exception {
        // Puts the phone off-hook before the service exists, so the service starts while a call is
        // already under way.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ServiceController<MusicService> service = playBoth(0);
        MediaPlayer first = ReflectionHelpers.getField(service.get(), "player");
        // A second start command, start id 2, must release the first player (its shadow then
        // reaches END) instead of running two players.
        service.startCommand(0, 2);
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // The controls still work afterwards: Next moves from row 0 to row 1.
        press(R.id.buttonNext);
        assertTrue(list().isItemChecked(1));
        service.destroy();
    }
}
