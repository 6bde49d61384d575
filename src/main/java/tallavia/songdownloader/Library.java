/*
 * Lists the files in the app's music download folder on external storage, opens a tapped file in
 * VideoPlayActivity, offers deletion on long press, and drives MusicService purely through
 * broadcasts. Outgoing intents carry a ControlType name on MusicService.ACTION or a seek position
 * on MusicService.ACTION_UPDATE_MUSIC_PROGRESS. Incoming broadcasts on ACTION update the status
 * text and checked row, and those on ACTION_SEEKBAR_UPDATER update the seek bar. The existingFiles
 * list is shared between the list adapter and the click handlers, and currentPosition remembers
 * the checked row so reload can restore it. An AdMob native ad is loaded into a placeholder frame
 * as soon as the screen is created.
 */
package tallavia.songdownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavia.songdownloader.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import tallavia.songdownloader.adapters.FileItemsResultsAdapter;
import tallavia.songdownloader.beans.FileItem;
import tallavia.songdownloader.enums.BundleType;
import tallavia.songdownloader.enums.ControlType;
import tallavia.songdownloader.enums.ExtraType;
import tallavia.songdownloader.helpers.ActivityHelper;
import tallavia.songdownloader.helpers.ApplicationAlertHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Screen for browsing, playing and deleting downloaded songs; its view fields are bound in
 * onCreate, so they are null until then.
 */
public class Library extends AppCompatActivity {

    public MainActivity mainActivity;
    /**
     * Action the progress receiver filters on; such intents carry SONG_DURATION and SONG_PROGRESS
     * int extras.
     */
    public static final String ACTION_SEEKBAR_UPDATER = "SEEK_BAR_UPDATER_ACTION_1";
    /**
     * Action the status receiver filters on; such intents carry a SERVICE_MESSAGE string and/or a
     * SONG_POSITION int.
     */
    public static final String ACTION = "MAIN_ACTIVITY_ACTION";
    public static final String NAME = "PLAYER_FRAGMENT";

    private SeekBar seekBar;
    private TextView statusText;
    private ListView downloadedFilesView;
    /**
     * Last status text shown; written to the saved-state bundle and read back in onCreate so it
     * survives recreation.
     */
    private String status;
    /**
     * Intent used to start MusicService, and null once stopSongPlayback has stopped it. onCreate
     * sets it before anything plays, so the first playSongFromList still goes through
     * stopSongPlayback.
     */
    private Intent playerIntent;
    public MediaPlayer mp;
    public MusicService musicService;
    private BroadcastReceiver receiver;
    private BroadcastReceiver progressUpdater;

    /**
     * Row index last reported by the service or set locally; -1 means no row is meant to be
     * checked. reload re-applies it after rebuilding the list.
     */
    private int currentPosition = -1;
    /**
     * The same list object is cleared and refilled on each populate, and each new adapter is built
     * on it. Click handlers index it by list position, so it must stay in step with the adapter.
     */
    private final List<FileItem> existingFiles = new ArrayList<>();
    private int screenwidth=0;
    private int screenHeight=0;

    private ImageButton pause, play;

    FrameLayout frameLayout;

    /**
     * Ad height is scaled as screenHeight * 200 / 1280, so a 1280 px tall screen gives 200 px.
     */
    final int TotalAdSpaceSize = 200;

    int valueForOneOrZero = 1;
    int random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("<<<<<<<<<<<<","onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);

        random = new Random().nextInt(2);
        System.out.println("r----"+ random);

        // Ad loading is asynchronous, so the rest of onCreate does not wait for it.
        showAdmobNativeAd();
        Appdata.ShowLoadedAdmobAd(this);

        // Must run before the saved status is restored, because updateStatus writes into the
        // statusText view bound here.
        setScreenData();
        if (savedInstanceState != null) {
            updateStatus(savedInstanceState.getString(BundleType.STATUS.getName()));
        }
        ActivityHelper.hideKeyboard(this);
        // Must come before the receivers are registered, because a position broadcast calls
        // setViewPosition, which uses downloadedFilesView.
        populateItemsInFolder();
        playerIntent = new Intent(this, MusicService.class);
        initBroadcastReceiver();
        initProgressBarUpdater();
    }

    /**
     * Registers a receiver that applies service status messages and the current song index to the
     * screen; it stays registered until onDestroy.
     */
    private void initBroadcastReceiver() {
        Log.d("<<<<<<<<<<<<","initBroadcastReceiver");
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("`````````````", "receiver = " + receiver);
                final String serviceMessage = intent.getStringExtra(ExtraType.SERVICE_MESSAGE.getName());

                // A missing extra gives null, so a position-only broadcast leaves the status text
                // as it was.
                if (serviceMessage != null) {
                    updateStatus(serviceMessage);
                }

                // A default of -1 marks the extra as absent, so a broadcast carrying -1 is ignored
                // too and cannot clear the selection through this path.
                final int position = intent.getIntExtra(ExtraType.SONG_POSITION.getName(), -1);

                if (position != -1) {
                    Log.d("`````````````", "receivedPosition = " + position);
                    setViewPosition(position);
                }
            }
        };
        // Resolves to the private String overload below, which wraps the action in an IntentFilter
        // before calling Context.registerReceiver.
        registerReceiver(this.receiver, ACTION);
    }

    private void initProgressBarUpdater() {
        Log.d("<<<<<<<<<<<<","initProgressBarUpdater");

        this.progressUpdater = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any exception while reading extras or touching the seek bar is swallowed, so a
                // bad broadcast leaves the bar unchanged.
                try {
                    Log.d("````````````", "progressUpdater = " + progressUpdater);
                    // Both default to -1, and updateProgress skips negative values, so a broadcast
                    // with only a progress value keeps the previous maximum.
                    final int receivedDuration = intent.getIntExtra(ExtraType.SONG_DURATION.getName(), -1);
                    final int receivedProgress = intent.getIntExtra(ExtraType.SONG_PROGRESS.getName(), -1);
                    Log.d("```````````````", "receivedDuration = " + receivedDuration);
                    updateProgress(receivedDuration, receivedProgress);
                } catch (Exception e) {
                }

            }
        };

        registerReceiver(progressUpdater, ACTION_SEEKBAR_UPDATER);
    }

    /**
     * Overload that builds a one-action filter. Receivers registered this way must be unregistered
     * with unregisterReceiver, as onDestroy does.
     */
    private void registerReceiver(BroadcastReceiver receiver, String action) {
        Log.d("<<<<<<<<<<<<","registerReceiver");
        final IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        registerReceiver(receiver, filter);
    }


    /**
     * Restarts MusicService with a whole playlist: any running instance is stopped first, then a
     * fresh intent carries every item plus the start index.
     */
    public void playSongFromList(List<FileItem> items, int index) {
        Log.d("<<<<<<<<<<<<","playSongFromList");
        if (playerIntent != null) {
            Log.d("<<<<<<<<<<<<<<<","playSongFromList-----if");
            // Besides stopping the service, this resets the checked row through
            // setViewPosition(-1).
            stopSongPlayback();
        }

        playerIntent = new Intent(this, MusicService.class);
        Log.d("<<<<<<<<<<<<<<<","playSongFromList-----intent = " + playerIntent);
        // The list is sent as an array; Java arrays implement Serializable.
        playerIntent.putExtra(ExtraType.SONGS.getName(), items.toArray(new FileItem[items.size()]));
        Log.d("ssssssssssssssssss","playSongFromList-----items = " + items);
        Log.d("ssssssssssssssssss","playSongFromList-----items--1 = " + Arrays.toString(items.toArray(new FileItem[items.size()])));
        // Index into the array above at which playback should begin; for a three-item list, index
        // 2 means the last song.
        playerIntent.putExtra(ExtraType.INDEX.getName(), index);
        startService(playerIntent);
    }

    /**
     * Handlers taking a View are meant as layout onClick targets. Each one only broadcasts a
     * ControlType and changes no local state.
     */
    public void nextSong(View v) {
        sendControlMessage(ControlType.NEXT);
    }

    public void prevSong(View v) {
        sendControlMessage(ControlType.PREV);
    }

    public void pauseSongPlaybackAction(View v) {
        Log.d("<<<<<<<<<<<<<<<<<","pauseSongPlaybackAction");
        sendControlMessage(ControlType.PAUSE);
    }

    /**
     * Stops the service only if it was started here, then nulls the intent so a second call does
     * not stop it again.
     */
    public void stopSongPlayback() {
        Log.d("<<<<<<<<<<<<<<<","stopSongPlayback");
        if (playerIntent != null) {
            stopService(playerIntent);
            playerIntent = null;
        }
        if (this == null) {
            restartApp();
        } else {
            setViewPosition(-1);
        }
    }

    private void restartApp() {
        Log.d("<<<<<<<<<<<<<<","restartApp");
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void playSongPlaybackAction(View v) {
        if (this == null) {
            Log.d("<<<<<<<<<<<<","playSongPlaybackAction");
            Toast.makeText(getApplication(), "Please select one song atleast", Toast.LENGTH_LONG).show();
        }
        sendControlMessage(ControlType.PLAY);
    }

    /**
     * Broadcasts a seek target in the same units as the seek bar, whose maximum comes from
     * SONG_DURATION; on a bar with max 200000, dragging to the middle sends 100000.
     */
    public void updateMusicProgress(int progress) {
        Log.d("<<<<<<<<<<<<<<<<<","updateMusicProgress");
        final Intent intent = new Intent();
        intent.setAction(MusicService.ACTION_UPDATE_MUSIC_PROGRESS);
        intent.putExtra(ExtraType.SONG_PROGRESS.getName(), progress);
        sendBroadcast(intent);
    }

    /**
     * The enum is sent by its getName() string, so the receiving side must compare names rather
     * than enum values.
     */
    private void sendControlMessage(ControlType controlType) {
        Log.d("<<<<<<<<<<<<<","sendControlMessage");
        final Intent i = new Intent();
        i.setAction(MusicService.ACTION);
        i.putExtra(ExtraType.CONTROL_TYPE.getName(), controlType.getName());
        sendBroadcast(i);
        Log.d("<<<<<<<<<<<<<","sendControlMessage" + i);
    }

    /**
     * Binds the status text and seek bar and forwards user drags of the bar as seek requests.
     */
    private void setScreenData() {
        Log.d("kkkkkkkkkkkkkkkkkkk","setScreenData");
        this.statusText = this.findViewById(R.id.textCurrentStatus);

        this.seekBar = this.findViewById(R.id.seekBarSongProgress);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // updateProgress also moves the bar through setProgress, which fires this callback
                // with fromUser false. Without this check, every progress broadcast would be
                // echoed back as a seek request.
                if (fromUser){
                    Log.d("kkkkkkkkkkk","initiatedFromUser = " + fromUser);
                    Log.d("kkkkkkkkkkk","progress = " + progress);
                    updateMusicProgress(progress);
                }
            }
        });
    }

    private void initAdmobAds() {
    }

    /**
     * Requires statusText to be bound already, so it must not run before setScreenData.
     */
    public void updateStatus(String newStatus) {
        Log.d("<<<<<<<<<<<<<<<<<","updateStatus");
        this.status = newStatus;
        this.statusText.setText(newStatus);
        Log.d("<<<<<<<<<<<<<<<<<<<","updateStatus = " + newStatus);
    }

    /**
     * Simulates a tap on the first row, which opens that file through the item click listener.
     * getChildAt(0) is null until rows are laid out, and in that case nothing happens.
     */
    public void startPlay() {
        Log.d("<<<<<<<<<<<<<<<<<<<","startPlay");
        if (this.downloadedFilesView != null) {
            if (this.downloadedFilesView.getCount() > 0) {
                if (this.downloadedFilesView.getChildAt(0) != null) {
                    this.downloadedFilesView.performItemClick(
                            this.downloadedFilesView.getChildAt(0),
                            0,
                            this.downloadedFilesView.getItemIdAtPosition(0)
                    );
                }
            }
        }
    }

    /**
     * A negative value for either argument is skipped. For example, (180000, 45000) sets max
     * 180000 and then progress 45000, while (-1, 50000) only moves the thumb.
     */
    public void updateProgress(int maxProgress, int currentProgress) {
        Log.d("<<<<<<<<<<<<<<<<<<<","updateProgress");
        if (maxProgress > -1) {
            this.seekBar.setMax(maxProgress);
        }
        if (currentProgress > -1) {
            this.seekBar.setProgress(currentProgress);
        }
    }

    /**
     * Rebuilds existingFiles from the download folder and attaches a new adapter and listeners to
     * the list view. listFiles returns null if the folder is missing or unreadable, and every
     * entry it lists becomes an item in whatever order the file system gives.
     */
    private void populateItemsInFolder() {
        Log.d("<<<<<<<<<<<<<<<<<<<","populateItemsInFolder");
        // Clearing first keeps reloads from adding duplicate entries for files already listed.
        this.existingFiles.clear();
        File downloadDirectory = new File(Environment.getExternalStorageDirectory(), DownloadMusicItemTask.MUSIC_DOWNLOADS);
        File[] files = downloadDirectory.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                FileItem item = new FileItem();
                item.setName(f.getName());
                item.setPath(f.getAbsolutePath());
                item.setSize(f.length());
                this.existingFiles.add(item);
            }
        }

        if (this.existingFiles != null) {
            this.downloadedFilesView = this.findViewById(R.id.list_view_local_files);
            // A fresh adapter on each call is what makes reload show deletions, since the list
            // object itself is refilled in place.
            this.downloadedFilesView.setAdapter(new FileItemsResultsAdapter(this.getApplication(), this.existingFiles));
            // With no files, the adapter has no rows, so this empty view is shown instead.
            this.downloadedFilesView.setEmptyView(this.findViewById(android.R.id.empty));
            // Single-choice mode lets setViewPosition check one row at a time; checking a new row
            // unchecks the old one.
            this.downloadedFilesView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            this.downloadedFilesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // Position maps straight into existingFiles because the adapter was built from
                    // the same list.
                    FileItem fileItem = existingFiles.get(position);
                    String url = fileItem.getPath();
                    Log.d("<<<<<<<<<<<<<<<<<<<111",url);
                    Intent i = new Intent(Library.this,VideoPlayActivity.class);
                    // The absolute file path travels as EXTRA_TEXT, so the player screen has to
                    // read it from that key.
                    i.putExtra(Intent.EXTRA_TEXT,url);
                    startActivity(i);
                }
            });
            this.downloadedFilesView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                    Log.d("<<<<<<<<<<<<<<<<<<<","setOnItemLongClickListener");
                    // The shadowed name i here is the row position; the inner dialog callbacks
                    // reuse i for the dialog button.
                    final FileItem fileItem = existingFiles.get(i);
                    if (fileItem != null) {
                        ApplicationAlertHelper.makeAlert(
                                Library.this,
                                String.format("Do you want to delete `%s`?", fileItem.getName()),
                                "Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Playback is stopped before the file is removed, and this
                                        // also sets currentPosition to -1.
                                        stopSongPlayback();
                                        final File file = new File(fileItem.getPath());
                                        // If deletion fails, the list is not reloaded and no
                                        // confirmation is shown; the dialog just closes.
                                        if (file.delete()) {
                                            // Rebuilds the list without the deleted file and
                                            // re-applies currentPosition, which is -1 by now.
                                            reload();
                                            ApplicationAlertHelper.makeAlert(
                                                    Library.this,
                                                    String.format("File `%s` was deleted.", fileItem.getName()),
                                                    "Ok",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                        }
                                                    }
                                            );
                                        }
                                    }
                                },
                                "No",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }
                        );
                    }
                    // Returning true consumes the long press, so the normal item click does not
                    // fire as well.
                    return true;
                }
            });
        }
    }

    /**
     * Records the index and checks that row. There is no range check here, and callers pass -1 to
     * mean no song.
     */
    public void setViewPosition(int index) {
        Log.d("<<<<<<<<<<<<<<<<<<<","setViewPosition");
        this.currentPosition = index;
        Log.d("<<<<<<<<<<<<<<<<<<<","currentPosition = " + index);
        Log.d("<<<<<<<<<<<<<<<<<<<","position = " + index);
        this.downloadedFilesView.setItemChecked(index, true);
        Log.d("<<<<<<<<<<<<<<<<<<<","downloadedFilesView = " + downloadedFilesView);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("<<<<<<<<<<<<<<<<<<<","onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(BundleType.STATUS.getName(), this.status);
    }

    /**
     * Re-reads the folder and then restores the checked row. The order matters because populate
     * attaches a new adapter.
     */
    public void reload() {
        Log.d("<<<<<<<<<<<<<<<<<<<","reload");
        populateItemsInFolder();
        setViewPosition(this.currentPosition);
        ActivityHelper.hideKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        Log.d("<<<<<<<<<<<<<<<<<<<","onDestroy");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        stopSongPlayback();
        unregisterReceiver(this.receiver);
        unregisterReceiver(this.progressUpdater);
        super.onDestroy();
    }

    private void setScreenSize() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Appdata.screenwidth = metrics.widthPixels;
        Appdata.screenHeight = metrics.heightPixels;
    }


    private void LoadFbNativeBannerAd() {



        final NativeBannerAd nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.native_banner_fb_ad2));

        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e(">>>>>>>-- fb native ads", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(">>>>>>>-- fb native ads", "Native ad failed to load: " + adError.getErrorMessage());
                // Native ad failed to load

                showAdmobNativeAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed

                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }

                if (nativeBannerAd.isAdInvalidated()) {
                    // Ad expired, fall back to the AdMob native ad
                    showAdmobNativeAd();
                    return;
                }

                inflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(">>>>>>>-- fb native ads", "Native ad clicked!");
            }


            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(">>>>>>>-- fb native ads", "Native ad impression logged!");
            }

        });

        nativeBannerAd.loadAd();

    }



    private void inflateAd(NativeBannerAd nativeBannerAd) {

        findViewById(R.id.fbnbadmobnative).setBackgroundColor(Color.TRANSPARENT);


        nativeBannerAd.unregisterView();

        RelativeLayout adContainer = findViewById(R.id.native_banner_ad_container);

        LinearLayout bannerView = (LinearLayout) LayoutInflater.from(Library.this).inflate(R.layout.native_banner_fb, adContainer, false);
        adContainer.addView(bannerView);

        RelativeLayout adChoicesContainer = bannerView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(Library.this, nativeBannerAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = bannerView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = bannerView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = bannerView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = bannerView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = bannerView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(
                bannerView, nativeAdIconView, clickableViews);

    }



    private void defineScreenSize() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenwidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        frameLayout = findViewById(R.id.fbnbadmobnative);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        params.height = screenHeight * TotalAdSpaceSize / 1280;

    }


    /**
     * Requests one AdMob unified native ad. When it loads, the ad is inflated from
     * ad_native_admob, filled in, and placed in fl_adplaceholder, which is made visible at that
     * moment.
     */
    private void showAdmobNativeAd() {
        Log.d(">>>>>------","load admob ads!");


        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.ad_native_admob_id));
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        Log.d(">>>>>------","load admob ads--in listener-- ad loaded!");

                        findViewById(R.id.fbnbadmobnative).setBackgroundColor(Color.TRANSPARENT);

                        FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                        frameLayout.setVisibility(View.VISIBLE);

                        // Inflated without a parent, so the view gets its layout params only when
                        // it is added to the frame below.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_native_admob, null);

                        populateUnifiedNativeAdView(unifiedNativeAd, adView);
                        // Old children are removed first so that a repeated load replaces the
                        // previous ad instead of stacking a second one.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(">>>>>----","ADMOB -unified- native ads failed to load = " + errorCode);
            }
        });


        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(">>>>>----","ADMOB - native ads failed to load = " + errorCode);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();

            }
        }).build();


        // A single request per call; onCreate makes one call per activity creation.
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Binds a loaded ad's assets to the inflated view and sizes the media and image areas to the
     * shared ad height. setNativeAd comes last so the SDK sees the finished view.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.

        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();

            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // Multiplying before dividing keeps integer precision: a 1920 px screen gives 1920 * 200 /
        // 1280 = 300 px, whereas 200 / 1280 alone would truncate to 0.
        int height = getResources().getDisplayMetrics().heightPixels * TotalAdSpaceSize / 1280;

        Log.d(">>>>>media view size  = " + height,"   >>>>size ");
        LinearLayout.LayoutParams mediaParams = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
        mediaParams.height = height;

        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) mainImageView.getLayoutParams();
        imageParams.height = height;

        // The MediaView will display a video asset if one is present in the ad, and the
        // first image asset otherwise.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);

            vc.getAspectRatio();


        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();

                // Ads without images leave the image view blank rather than failing on get(0).
                if (images.size() > 0)
                    mainImageView .setImageDrawable(images.get(0).getDrawable());
        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // An optional asset; its view is hidden when the ad has none so that no empty slot shows.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView())
                    .setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        // Same rule as the icon: a null advertiser hides the view, and a present one fills it and
        // forces it visible again.
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Register the ad view's assets.
        adView.setNativeAd(nativeAd);
    }
}
