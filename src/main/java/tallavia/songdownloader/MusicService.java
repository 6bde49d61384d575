/*
 * Plays a list of audio files as a started service that is driven by broadcasts. onStartCommand
 * takes the list and start index from the intent and registers one receiver for play, pause, next,
 * previous and stop, and another for seek requests, then calls play. play prepares the current
 * item asynchronously, onPrepared starts it, and a MediaObserver thread broadcasts duration and
 * progress every second; onCompletion moves through the list, wrapping at either end. State goes
 * back out as broadcasts on Library's actions, and a phone-state listener pauses playback during
 * calls and resumes it afterwards.
 */
package tallavia.songdownloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import tallavia.songdownloader.beans.FileItem;
import tallavia.songdownloader.enums.ControlType;
import tallavia.songdownloader.enums.ExtraType;
import tallavia.songdownloader.enums.RadioStateType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.util.StringUtils;

public class MusicService extends Service implements OnCompletionListener, OnErrorListener, OnPreparedListener {

	private static final String TAG = "NowPlaying";
	/**
	 * Shared by every showNotification call, so each new song replaces the previous notification.
	 */
	private static final int NOTIFICATION_ID = 99999;
	public static final String ACTION = "MUSIC_SERVICE_ACTION";
	public static final String ACTION_UPDATE_MUSIC_PROGRESS = "ACTION_UPDATE_MUSIC_PROGRESS";

	private BroadcastReceiver receiver;
	private BroadcastReceiver progressUpdateReceiver;
	private PhoneStateListener phoneStateListener;

	private MediaPlayer player;
	/**
	 * Index into songs of the current item; play reads it without a bounds check, so it must stay
	 * below songs.size().
	 */
	private int position;

	private final ArrayList<FileItem> songs = new ArrayList<FileItem>();

	private boolean hasError;
	private boolean paused;
	/**
	 * Records that a call, not the user, paused playback, so only that pause is undone when the
	 * call ends.
	 */
	private boolean pausedForCall;

	private MediaObserver mediaObserver;

	public List<FileItem> getSongs() {
		return songs;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A repeated start command would otherwise leave the old player, phone listener and both
		// receivers registered next to the new ones.
		if (player != null) {
			destroyInstances();
			unregisterReceiver(receiver);
			unregisterReceiver(progressUpdateReceiver);
		}
		initMusicPlayer();
		initPhoneStateListener();

		// The intent can be null when the system restarts the service, in which case the previous
		// list and position are kept.
		if (intent != null) {

			Object obj = intent.getSerializableExtra(ExtraType.SONGS.getName());

			if (obj != null) {

				getSongs().clear();
				// Copies the serialized array into a FileItem[] so the list gets typed elements;
				// an element of another type makes the copy throw.
				getSongs().addAll(Arrays.asList(Arrays.copyOf((Object[]) obj, ((Object[]) obj).length, FileItem[].class)));
			}

			position = intent.getIntExtra(ExtraType.INDEX.getName(), 0);
		}

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent intent) {

				// Any control name that is not PLAY, PAUSE, NEXT or PREV falls to the default
				// branch and stops playback.
				switch (ControlType.getTypeByName(intent.getStringExtra(ExtraType.CONTROL_TYPE.getName()))) {

				case PLAY:
					// PLAY after a pause continues from the paused point; otherwise play()
					// restarts the current item from the beginning.
					if (paused) {
						resume();
					} else {
						play();
					}
					break;

				case PAUSE:
					pause();
					break;

				case NEXT:
					playNext();
					break;

				case PREV:
					playPrev();
					break;

				default:
					stop();
					break;
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION);
		registerReceiver(receiver, intentFilter);

		progressUpdateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent intent) {

				try {
					// Seeking throws when the player is not in a seekable state, for example while
					// it is still preparing; the request is then dropped.
					player.seekTo(intent.getIntExtra(ExtraType.SONG_PROGRESS.getName(), 0));
				} catch (Exception e) {

				}

			}
		};

		IntentFilter progressUpdateFilter = new IntentFilter();
		progressUpdateFilter.addAction(ACTION_UPDATE_MUSIC_PROGRESS);
		registerReceiver(progressUpdateReceiver, progressUpdateFilter);

		play();

		return super.onStartCommand(intent, flags, startId);
	}

	private void initPhoneStateListener() {

		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// Incoming call: pause music
					pausedForCall |= player.isPlaying();
					pause();
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					// Not in call: resume the music that the call paused
					if (pausedForCall && paused) {
						resume();
					}
					pausedForCall = false;
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					// A call is dialing, active or on hold
					pausedForCall |= player.isPlaying();
					pause();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	public void initMusicPlayer() {
		player = new MediaPlayer();
		player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		destroyInstances();

		return false;
	}

	public void stop() {

		// Clearing paused makes a later PLAY command go through play() and restart the item,
		// because a stopped MediaPlayer cannot simply be started again.
		paused = false;
		stopObserver();

		if (player.isPlaying()) {

			player.stop();
		}

		stopForeground(true);
		sendMessage(RadioStateType.STOPPED.getResourceId());
	}

	public void pause() {

		if (player.isPlaying()) {

			player.pause();
			paused = true;
		}
	}

	private void resume() {

		paused = false;
		player.start();
	}

	private void stopObserver() {

		if (mediaObserver != null) {

			mediaObserver.stop();
		}
	}

	public void play() {

		hasError = false;
		paused = false;

		// An empty list or a blank path for the current item makes play do nothing, so no
		// notification or state message is sent.
		if (getSongs() != null && getSongs().size() != 0 && getSongs().get(position).getPath() != null && StringUtils.hasText(getSongs().get(position).getPath())) {

			try {

				// reset returns the player to its idle state, which setDataSource requires when a
				// previous song was loaded or playing.
				player.reset();
				player.setDataSource(getApplicationContext(), Uri.parse(getSongs().get(position).getPath()));
				// Playback does not begin here; onPrepared starts it once preparation finishes,
				// and failures arrive through onError.
				player.prepareAsync();
				showNotification();
				sendMessage(RadioStateType.PREPARING.getResourceId());
				sendPosition(position);
				// Stopping the old observer first keeps only one progress thread running per
				// service.
				stopObserver();
				startObserver();

			}

			catch (Exception e) {
				sendMessage(RadioStateType.ERROR.getResourceId());
			}
		}
	}

	private void startObserver() {

		mediaObserver = new MediaObserver();
		new Thread(mediaObserver).start();
	}

	/**
	 * Wraps the index at both ends, for example: with five songs, position 0 and direction -1
	 * gives -1 + 5 = 4, and position 4 and direction 1 gives 5, which is past the last index 4 and
	 * becomes 0.
	 */
	int getCalculatedPosition(int direction) {

		int wantedPosition = position + direction;

		if (wantedPosition < 0) {

			wantedPosition = wantedPosition + getSongs().size();

		} else if (getSongs().size() - 1 < wantedPosition) {

			wantedPosition = 0;
		}

		return wantedPosition;
	}

	private void showNotification() {

		// create intent to launch this activity from the notification
		NotificationManager mNotificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		final Intent launchNotificationIntent = new Intent(getApplicationContext(), MainActivity.class);
		// These flags bring an existing MainActivity to the front instead of stacking a new one
		// when the notification is tapped.
		launchNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notification.icon = android.R.drawable.ic_media_play;
		notification.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, launchNotificationIntent, 0);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {

		// onError returns false, which makes MediaPlayer call onCompletion after an error;
		// hasError stops that from skipping on to the next song.
		if (!hasError) {

			// A one-song list stops at the end rather than looping.
			if (getSongs() == null || getSongs().size() > 1) { // play next if playlist exists

				playNext();
			}
		}
	}

	private void playNext() {

		position = getCalculatedPosition(1);
		play();
	}

	private void playPrev() {

		position = getCalculatedPosition(-1);
		play();
	}

	private void sendProgress(int duration, int progress) {

		Intent intent = new Intent();
		// Progress goes out on the seek-bar action, while position and state messages share
		// Library.ACTION.
		intent.setAction(Library.ACTION_SEEKBAR_UPDATER);
		intent.putExtra(ExtraType.SONG_DURATION.getName(), duration);
		intent.putExtra(ExtraType.SONG_PROGRESS.getName(), progress);

		sendBroadcast(intent);
	}

	private void sendPosition(int position) {

		Intent intent = new Intent();
		intent.setAction(Library.ACTION);
		intent.putExtra(ExtraType.SONG_POSITION.getName(), position);

		sendBroadcast(intent);
	}

	private void sendMessage(int stateResourceId) {

		Intent intent = new Intent();
		intent.setAction(Library.ACTION);

		String message = getApplication().getString(stateResourceId);

		if (message != null) {

			intent.putExtra(ExtraType.SERVICE_MESSAGE.getName(), message);
		}

		sendBroadcast(intent);
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

		hasError = true;
		sendMessage(RadioStateType.ERROR.getResourceId());

		// Returning false tells MediaPlayer the error was not handled, so it goes on to call
		// onCompletion.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {

		sendMessage(RadioStateType.PLAYING.getResourceId());

		mediaPlayer.start();
	}

	private class MediaObserver implements Runnable {

		/**
		 * Atomic so that a stop() call from the main thread is seen by the observer thread's loop.
		 */
		private AtomicBoolean stop = new AtomicBoolean(false);

		public void stop() {
			stop.set(true);
		}

		@Override
		public void run() {

			while (!stop.get()) {

				try {

					// Exceptions, such as those from a released player, are swallowed so the loop
					// keeps polling until it is stopped.
					synchronized (player) {

						if (player.isPlaying()) {

							sendProgress(player.getDuration(), player.getCurrentPosition());
						}
					}
				} catch (Exception e) {

				}

				try {
					Thread.sleep(1000);
				} catch (Exception e) {

				}
			}

			// A final update with duration 1 and progress 0 once the loop ends.
			sendProgress(1, 0);
		}
	}

	private void destroyInstances() {

		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

		if (telephonyManager != null) {

			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		// stop() needs the player, so it must run before release; after release this player cannot
		// be used again.
		stop();

		player.release();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		destroyInstances();

		// The receivers are registered only in onStartCommand and removed here when the service is
		// destroyed.
		unregisterReceiver(receiver);
		unregisterReceiver(progressUpdateReceiver);
	}
}
