/*
 * Lets the user search for songs, lists the results and offers to download a chosen one.
 * Submitting a query starts a LoadSearchResultsTask, which calls back into searchComplete; that
 * stores the list and rebuilds the ListView adapter. onSaveInstanceState saves the list as an
 * array so onCreate can restore it after the activity is recreated. Tapping a result opens a
 * confirmation dialog with the licence link, and confirming starts a DownloadMusicItemTask for
 * that item.
 */
package tallavia.songdownloader;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavia.songdownloader.R;

import tallavia.songdownloader.adapters.MusicItemResultsAdapter;
import tallavia.songdownloader.beans.MusicItem;
import tallavia.songdownloader.enums.BundleType;
import tallavia.songdownloader.helpers.ActivityHelper;

import java.util.Arrays;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class Search extends AppCompatActivity {

	public static final String NAME = "SEARCH_RADIO_STATION_FRAGMENT";
	/**
	 * Holds the latest search results; it stays null until a search completes or a saved state is
	 * restored, and while it is null no adapter is set.
	 */
	private List<MusicItem> songs;

	private static final int NOTIFICATION_ID = 99999;

	private String searchPhrase;
	/**
	 * Becomes true on the first submitted query, so the empty-list view appears only once a search
	 * has actually run.
	 */
	private boolean queryExecuted = false;


    WindowManager windowManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main3);
		
		// Asks for storage write permission on every creation while it is not granted.
		askPermissions();

        Appdata.ShowLoadedAdmobAd(Search.this);
		
		if (savedInstanceState != null) {

			Object obj = savedInstanceState.getSerializable(BundleType.SONGS.getName());

			if (obj != null) {

				// Rebuilds the list from the MusicItem array saved in onSaveInstanceState;
				// Arrays.asList gives a fixed-size list.
				songs = Arrays.asList(Arrays.copyOf((Object[]) obj, ((Object[]) obj).length, MusicItem[].class));
			}
		}
		
		populateSearchResults(songs);
		
		final SearchView searchView = super.findViewById(R.id.searchViewText);
		// searchPhrase is not saved in the bundle, so after recreation this sets an empty query
		// even when results are restored.
		searchView.setQuery(searchPhrase, false);
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				
				queryExecuted = true;
				searchPhrase = query;
				// Runs on the thread pool so searches do not wait behind other AsyncTasks on the
				// default serial executor; the result comes back through searchComplete.
				new LoadSearchResultsTask(Search.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { query });
				searchView.clearFocus();
				
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				
				return false;
			}
		
		});

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// The keyboard is forced open only while there are no results, so tapping the box
				// over an existing list does not cover it.
				if (hasFocus && CollectionUtils.isEmpty(songs)) {
					ActivityHelper.showInputMethod(v.findFocus(), getApplicationContext());
				}
			}	
		});
	}


      private void askPermissions()
    {
        int permissionCheck =  ContextCompat.checkSelfPermission(Search.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if ( permissionCheck != PackageManager.PERMISSION_GRANTED )
        {
            // Shows an explanation first only when the platform says one is due, for example after
            // an earlier refusal; otherwise it requests the permission directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Search.this , Manifest.permission.WRITE_EXTERNAL_STORAGE )) {

                AlertDialog.Builder al = new AlertDialog.Builder(Search.this);
                al.setMessage("You need to give permission to access storage in order to work this feature.");
                al.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                al.setPositiveButton("GIVE PERMISSION", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();
                        // The request code is shared with Main2Activity_new, so a result handler
                        // has to match that constant.
                        ActivityCompat.requestPermissions(Search.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                Main2Activity_new.STORAGE_PERMISSION_REQUEST_CODE);

                    }
                });
                al.show();

            }
            else {
                ActivityCompat.requestPermissions(Search.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Main2Activity_new.STORAGE_PERMISSION_REQUEST_CODE);
            }
        }
    }
	
	/**
	 * Called from LoadSearchResultsTask.onPostExecute with the parsed list; it is not called when
	 * the search fails or is cancelled.
	 */
	public void searchComplete(List<MusicItem> songs) {
		
		this.songs = songs;
		
		populateSearchResults(songs);	
	}

	private void populateSearchResults(List<MusicItem> songs) {
		
		if (songs != null) {
			
			ListView songsView = findViewById(R.id.list_view_search_results);
			
			songsView.setAdapter(new MusicItemResultsAdapter(getApplicationContext(), songs));
			
			if (queryExecuted) {
				// Before any query the list stays blank instead of showing the empty-results view.
				songsView.setEmptyView(findViewById(android.R.id.empty));
			}
			
			songsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// The row view's tag is cast to MusicItem, so the adapter has to tag each row
					// with its item.
					songSelected((MusicItem) view.getTag());
				}
			});
		}
	}
	
	public void songSelected(MusicItem item) {

		create(this , item);

	}

	/**
	 * context supplies only the message text; the dialog itself is always built on this activity.
	 */
	public void create(Context context, final MusicItem item) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_before_download_title);
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_info);

		builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				new DownloadMusicItemTask(Search.this).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new MusicItem[] { item });
				Toast.makeText(getApplicationContext(),
						"Download started .. !! ", Toast.LENGTH_LONG).show();
			}
		});

		builder.setNegativeButton("Cancel", null);

		// The licence URL is appended to the message so that Linkify below can turn it into a
		// tappable link.
		builder.setMessage(context.getText(R.string.dialog_before_download)
				+ " " + item.getLicenceUrl());

		AlertDialog dialog = builder.create();
		dialog.show();

		// The message TextView exists only after show(), which is why the link step comes after
		// it.
		TextView textView = dialog.findViewById(android.R.id.message);
		Linkify.addLinks(textView, Linkify.ALL);

	}


    public void downloadFinished(){

    }


    @Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		if (songs != null) {

			// Stored as a MusicItem array, which is the form onCreate expects when it restores the
			// list.
			outState.putSerializable(BundleType.SONGS.getName(), songs.toArray(new MusicItem[songs.size()]));
		}
		
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}


    public void reload(){
        ActivityHelper.hideKeyboard(getApplicationContext());
    }
}
