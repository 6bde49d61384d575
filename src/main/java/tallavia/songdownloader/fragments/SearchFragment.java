/*
 * Shows a search box and a list of songs found by a search. Results arrive through searchComplete,
 * are kept in songs, and are saved as a MusicItem array in the instance state so the list is
 * rebuilt after recreation. Submitting a query only records the phrase and sets queryExecuted.
 * Tapping a result opens a confirmation dialog that shows the item's licence URL as a link.
 * Confirming starts a DownloadMusicItemTask on the AsyncTask thread pool.
 */
package tallavia.songdownloader.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavia.songdownloader.R;

import tallavia.songdownloader.DownloadMusicItemTask;
import tallavia.songdownloader.MainActivity;
import tallavia.songdownloader.adapters.MusicItemResultsAdapter;
import tallavia.songdownloader.beans.MusicItem;
import tallavia.songdownloader.enums.BundleType;
import tallavia.songdownloader.helpers.ActivityHelper;

import java.util.Arrays;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class SearchFragment extends Fragment {

    public static final String NAME = "SEARCH_RADIO_STATION_FRAGMENT";

    private static final int NOTIFICATION_ID = 99999;

    // list of songs returned by the search
    private List<MusicItem> songs;

    // true, if user sent a request
    private boolean queryExecuted = false;

    /**
     * Held only in memory, not in the bundle; it refills the search box when this same instance
     * recreates its view.
     */
    private String searchPhrase;


    /**
     * An empty arguments bundle means getArguments() returns a bundle rather than null.
     */
    public SearchFragment(){
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init ads
        initAdMobAds();

        // load the state of the fragment
        if (savedInstanceState != null) {
            // load previously loaded list of songs
            final Object[] savedSongs = (Object[]) savedInstanceState.getSerializable(BundleType.SONGS.getName());
            // onSaveInstanceState stores a MusicItem[], which is read back here as Object[].
            // Arrays.copyOf with MusicItem[].class restores the element type, and Arrays.asList
            // wraps the copy in a fixed-size list.
            if (savedSongs != null) {
                songs = Arrays.asList(Arrays.copyOf(savedSongs, savedSongs.length, MusicItem[].class));
            }
        }

        // populate the found songs
        populateSearchResults(songs);

        final SearchView searchView = super.getView().findViewById(R.id.searchViewText);
        searchView.setQuery(searchPhrase, false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // The flag makes later calls to populateSearchResults attach the empty view, so
                // "no results" appears only after the user has searched.
                queryExecuted = true;
                searchPhrase = query;

                searchView.clearFocus();

                // Returning false lets the SearchView carry out its own default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });



        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // The keyboard is raised on focus only while there are no results, so it does not
                // cover a populated list.
                if (focused && CollectionUtils.isEmpty(songs)) {
                    ActivityHelper.showInputMethod(view.findFocus(), getActivity());
                }
            }
        });

        // show input
        ActivityHelper.showInputMethod(getView(), getActivity());
    }

    private void initAdMobAds() {

    }



    /**
     * Stores the results before showing them, so onSaveInstanceState can persist them.
     */
    public void searchComplete(List<MusicItem> songs)
    {
        this.songs = songs;
        populateSearchResults(songs);
    }

    /**
     * A null list leaves the list view untouched; an empty list installs an adapter with no rows.
     */
    private void populateSearchResults(final List<MusicItem> songs){
        if(songs != null)
        {
            final ListView songsView = getActivity().findViewById(R.id.list_view_search_results);
            songsView.setAdapter(new MusicItemResultsAdapter(getActivity(), songs));
            if(queryExecuted){
                songsView.setEmptyView(getActivity().findViewById(android.R.id.empty));
            }
            songsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The song comes from the row view's tag, not from the songs list by position.
                    songSelected((MusicItem) view.getTag());
                }
            });
        }
    }

    public void songSelected(MusicItem item)
    {
        create(getActivity(), item);
    }

    /**
     * The dialog is not cancelable, so it can only be closed with Download or Cancel.
     */
    public void create(Context context, final MusicItem item) {
        // Initialize a new instance of
        // Builder class for AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Set a title message for alert dialog
        builder.setTitle(R.string.dialog_before_download_title);
        // Set cancelable false for dialog
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // executeOnExecutor with the thread pool lets this download run alongside other
                // AsyncTasks instead of queueing behind them on the serial executor.
                new DownloadMusicItemTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new MusicItem[]{item});
                Toast.makeText(getContext(), "Download started .. !! ", Toast.LENGTH_LONG).show();

            }
        });
        // A null listener means Cancel just dismisses the dialog.
        builder.setNegativeButton("Cancel", null);
        builder.setMessage(context.getText(R.string.dialog_before_download) + " " +  item.getLicenceUrl());
        final AlertDialog dialog = builder.create();
        dialog.show();
        // This must run after show(), because the dialog's message view is only created once the
        // dialog is shown.
        Linkify.addLinks((TextView) dialog.findViewById(android.R.id.message), Linkify.ALL);
    }

    public void downloadFinished() {
    }

    private MainActivity getMainActivity(){
        return (MainActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no results, nothing is written, so onViewCreated later finds null and leaves the
        // list empty.
        if (songs != null) {
            outState.putSerializable(BundleType.SONGS.getName(), songs.toArray(new MusicItem[songs.size()]));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reloading this screen only hides the keyboard; the results are kept as they are.
     */
    public void reload() {
        ActivityHelper.hideKeyboard(getActivity());
    }

}
