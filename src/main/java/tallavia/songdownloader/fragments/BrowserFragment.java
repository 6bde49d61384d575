/*
 * Lists the files in the music download folder on external storage and shows the player status
 * text and a seek bar that lives in the activity layout. onCreateView restores the saved status,
 * then onViewCreated binds the views and fills the list. updateStatus, updateProgress and
 * setViewPosition use views bound there, so they must only be called after onViewCreated has run.
 * A tap on a row only records its position. A long press asks to delete that file, and after a
 * successful delete the list is rebuilt through reload.
 */
package tallavia.songdownloader.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallavia.songdownloader.R;

import tallavia.songdownloader.DownloadMusicItemTask;
import tallavia.songdownloader.MainActivity;
import tallavia.songdownloader.adapters.FileItemsResultsAdapter;
import tallavia.songdownloader.beans.FileItem;
import tallavia.songdownloader.enums.BundleType;
import tallavia.songdownloader.helpers.ActivityHelper;
import tallavia.songdownloader.helpers.ApplicationAlertHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BrowserFragment extends Fragment {


    public static final String NAME = "PLAYER_FRAGMENT";

    private SeekBar seekBar;

    private TextView statusText;

    /**
     * This is the text shown in statusText; it is written to the bundle in onSaveInstanceState and
     * read back in onCreateView, so it survives recreation.
     */
    private String status;

    // current view position
    private int currentPosition = -1;

    // files found in the download folder
    private final List<FileItem> existingFiles = new ArrayList<>();
    /**
     * Stays null until populateItemsInFolder runs; startPlay guards against that, but
     * setViewPosition does not.
     */
    private ListView downloadedFilesView;


    /**
     * An empty arguments bundle means getArguments() returns a bundle rather than null.
     */
    public BrowserFragment(){
        setArguments(new Bundle());
    }

    /**
     * The status is restored here, before any view exists; setScreenData puts it on screen
     * afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("<<<<<<<<<<<<<<<<<<<", "onCreateView");
        // Inflate the layout for this fragment
        if(savedInstanceState != null){
            // current status of player
            status = savedInstanceState.getString(BundleType.STATUS.getName());
        }
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("<<<<<<<<<<<<<<<<<<<", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // getView() is only available from this point on, which is why setScreenData is called
        // here and not from onCreateView.
        initAdmobAds();
        setScreenData();
        ActivityHelper.hideKeyboard(getActivity());

        populateItemsInFolder();
    }

    private void setScreenData() {
        Log.d("<<<<<<<<<<<<<<<<<<<", "setScreenData");
        statusText = getView().findViewById(R.id.textCurrentStatus);
        statusText.setText(status);
        // The seek bar is looked up in the activity's view hierarchy, not in this fragment's
        // inflated layout.
        seekBar = getMainActivity().findViewById(R.id.seekBarSongProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initAdmobAds() {

    }

    /**
     * Stores the message as well as showing it, so the latest status is saved with the instance
     * state.
     */
    public void updateStatus(String receivedMessage)
    {
        status = receivedMessage;
        statusText.setText(receivedMessage);
        Log.d("<<<<<<<<<<<<<<<<<<<", "updateStatus = " + receivedMessage);
    }

    /**
     * Simulates a tap on the first row, which runs the item click listener and sets
     * currentPosition to 0. If the list is empty, or row 0 has no child view yet because layout
     * has not happened, nothing is done.
     */
    public void startPlay()
    {
        Log.d("<<<<<<<<<<<<<<<<<<<", "startPlay");
        if (downloadedFilesView != null
                && downloadedFilesView.getCount() > 0
                && downloadedFilesView.getChildAt(0) != null) {
            downloadedFilesView.performItemClick(
                    downloadedFilesView.getChildAt(0),
                    0,
                    downloadedFilesView.getItemIdAtPosition(0));
        }
    }

    /**
     * A value of -1 or below leaves that part of the seek bar unchanged. For example,
     * updateProgress(180000, -1) sets only the maximum. The currentPosition parameter shadows the
     * field, so the selected row is not affected.
     */
    public void updateProgress(int currentDuration, int currentPosition) {
        Log.d("<<<<<<<<<<<<<<<<<<<", "updateProgress");
        if(currentDuration > -1)
        {
            seekBar.setMax(currentDuration);
        }
        if(currentPosition > -1)
        {
            seekBar.setProgress(currentPosition);
        }
    }

    private MainActivity getMainActivity(){

        Log.d("<<<<<<<<<<<<<<<<<<<", "getMainActivity");
        return (MainActivity) getActivity();
    }

    /**
     * Rebuilds existingFiles from scratch on each call and installs a new adapter and new
     * listeners. listFiles() returns null when the folder is missing or cannot be read; the list
     * then stays empty and the empty view is shown.
     */
    private void populateItemsInFolder(){
        Log.d("<<<<<<<<<<<<<<<<<<<", "populateItemsInFolder");
        // clear the list of existing files
        existingFiles.clear();

        final File downloaderFolder = new File(Environment.getExternalStorageDirectory(), DownloadMusicItemTask.MUSIC_DOWNLOADS);
        final File[] files = downloaderFolder.listFiles();

        if(files != null && files.length > 0){
            for (final File file : files) {
                final FileItem item = new FileItem();
                item.setName(file.getName());
                item.setPath(file.getAbsolutePath());
                item.setSize(file.length());
                // add new file item to the list
                existingFiles.add(item);
            }
        }

        // existingFiles is final and initialised, so this block always runs, even when no files
        // were found.
        if (existingFiles != null) {
            downloadedFilesView = getActivity().findViewById(R.id.list_view_local_files);
            downloadedFilesView.setAdapter(new FileItemsResultsAdapter(getActivity(), existingFiles));
            downloadedFilesView.setEmptyView(getActivity().findViewById(android.R.id.empty));
            // Single-choice mode is what lets setViewPosition highlight exactly one row.
            downloadedFilesView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            downloadedFilesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("<<<<<<<<<<<<<<<<<<<", "setOnItemClickListener");
                    // Only the index is remembered here; starting playback is not done in this
                    // listener.
                    currentPosition = position;
                    Log.d("<<<<<<<<<<<<<<<<<<<", "setOnItemClickListener = " + currentPosition);
                    Log.d("<<<<<<<<<<<<<<<<<<<", "setOnItemClickListener = " + position);
                    Log.d("<<<<<<<<<<<<<<<<<<<", "setOnItemClickListener = " + position);
                }
            });

            downloadedFilesView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("<<<<<<<<<<<<<<<<<<<", "setOnItemLongClickListener");
                    // The position indexes existingFiles directly, because the adapter was built
                    // from this same list.
                    final FileItem fileItem = existingFiles.get(position);
                    if (fileItem != null) {
                        ApplicationAlertHelper.makeAlert(
                                getActivity(),
                                String.format("Do you want to delete `%s`?", fileItem.getName()),
                                "Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // If the delete fails, the list is not reloaded and no
                                        // message is shown.
                                        if (new File(fileItem.getPath()).delete()) {
                                            reload();
                                            ApplicationAlertHelper.makeAlert(
                                                    getActivity(),
                                                    String.format("File `%s` was deleted.", fileItem.getName()),
                                                    "Ok",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    });
                                        }
                                    }
                                },
                                "No",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    }
                    // Returning true consumes the long press, so a normal item click is not
                    // delivered as well.
                    return true;
                }
            });
        }
    }

    /**
     * Remembers the index and marks that row as checked in the single-choice list.
     */
    public void setViewPosition(int position) {
        Log.d("<<<<<<<<<<<<<<<<<<<", "setViewPosition");
        currentPosition = position;
        downloadedFilesView.setItemChecked(position, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("<<<<<<<<<<<<<<<<<<<", "onSaveInstanceState");
        // The parent state is saved first; the status string is then added under the STATUS key
        // that onCreateView reads.
        super.onSaveInstanceState(outState);

        // save player status details
        outState.putString(BundleType.STATUS.getName(), status);
    }

    /**
     * Rescans the folder and then re-checks the remembered index. After a deletion, that index can
     * point at a different file: deleting row 2 out of 5 leaves the former row 3 checked at index
     * 2.
     */
    public void reload() {
        Log.d("<<<<<<<<<<<<<<<<<<<", "reload");
        populateItemsInFolder();
        setViewPosition(currentPosition);
        ActivityHelper.hideKeyboard(getActivity());
    }

}
