/*
 * Runs a song search off the main thread for the Search screen. onPreExecute checks the network
 * and shows a progress dialog, doInBackground fetches a JSON result page and maps each document to
 * a MusicItem, and onPostExecute hands the list to caller.searchComplete. A background failure
 * sets hasError and cancels the task, so onCancelled runs instead and shows a load-failed alert. A
 * user cancel or a missing connection also ends in onCancelled, but without the alert.
 */
package tallavia.songdownloader;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.tallavia.songdownloader.R;

import tallavia.songdownloader.beans.MusicItem;
import tallavia.songdownloader.helpers.ApplicationAlertHelper;
import tallavia.songdownloader.helpers.InternetConnectionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class LoadSearchResultsTask extends AsyncTask<String, Void, List<MusicItem>> {

	/**
	 * Query template whose {query} placeholder doInBackground fills with the search text; it is
	 * used only when no search_url preference is stored.
	 */
	private static final String URL = "http://solr.jamendo.com/solr/jamcom?q={query}&start=0&fq=license_cc:(-nc)";
	
	/**
	 * Set only by a failure in doInBackground; onCancelled reads it to tell an error apart from a
	 * user or no-network cancel.
	 */
	private boolean hasError;
	private ProgressDialog progressDialog;

	private Search caller;

	public LoadSearchResultsTask(Search caller) {

		this.caller = caller;
	}

	private void makeNoInternetAlert() { // not used
	
	}

	@Override
	protected void onPreExecute() {

		// Without a connection the task alerts and cancels itself before any request, so no dialog
		// is created and closeDialog later finds progressDialog null.
		if (InternetConnectionHelper.hasNetworkConnection(caller)) {

			progressDialog = new ProgressDialog(caller);
			progressDialog.setTitle("Please wait...");
			progressDialog.setMessage("Searching for music...");
			progressDialog.setIndeterminate(true);
			// Back presses and outside taps cannot dismiss the dialog, so the Cancel button is the
			// only way out; it cancels with interruption, and onCancelled then dismisses the
			// dialog.
			progressDialog.setCancelable(false);
			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancel(true);
				}
			});
			progressDialog.show();

		} else {
			InternetConnectionHelper.makeAlert(caller);
			cancel(true);
		}
	}

	@Override
	protected List<MusicItem> doInBackground(String... params) {

		// A stored search_url replaces the built-in template, and the query is inserted only where
		// it has {query}. params[0] must exist, so the task has to be executed with one query
		// string.
		String url = PreferenceManager.getDefaultSharedPreferences(caller).getString("search_url", URL);

		List<MusicItem> result = new ArrayList<MusicItem>();

		try {

			RestTemplate restTemplate = new RestTemplate();

			// RestTemplate fills in {query} and encodes it, so a space, '&' or '#' stays in the query.
			ResponseEntity<String> response = restTemplate.getForEntity(url, String.class, params[0]);

			// RestTemplate by default throws on error statuses, which lands them in the catch
			// below; any other status that is not OK just leaves the list empty.
			if (response.getStatusCode() == HttpStatus.OK) {

				JSONObject store = new JSONObject(response.getBody());
				// Expects the body to hold response.docs; a missing key throws and is treated as a
				// failed load.
				JSONArray songs = store.getJSONObject("response").getJSONArray("docs");

				for (int i = 0; i < songs.length(); i++) {

					JSONObject song = songs.getJSONObject(i);

					new JsonResult(song.toString()).publish();

					MusicItem musicItem = new MusicItem();
					musicItem.setName(getValue(song, "name"));
					musicItem.setId(getValue(song, "id"));
					musicItem.setArtistName(getValue(song, "artist_name"));
					musicItem.setAlbum(getValue(song, "album_name"));
					musicItem.setAlbumId(getValue(song, "album_id"));
					musicItem.setArtistId(getValue(song, "artist_id"));
					musicItem.setLicenceUrl(getValue(song, "license_ccurl"));

					result.add(musicItem);
				}
			}

		}

		catch (Exception e) {
			e.printStackTrace();
			hasError = true;
			// Cancelling here makes the task skip onPostExecute, so the partly filled list is
			// dropped and caller.searchComplete never sees a half result.
			cancel(false);
		}

		return result;
	}

	/**
	 * Returns an empty string instead of throwing when the field is missing or unreadable, so one
	 * incomplete document does not abort the whole list.
	 */
	private String getValue(JSONObject jsonObject, String field) {

		String value = "";

		try {
			value = jsonObject.getString(field);
		} catch (Exception e) {

		}

		return value;
	}

	@Override
	protected void onPostExecute(List<MusicItem> items) {

		closeDialog();

		// Runs on the main thread, so the caller may rebuild its views directly with the list,
		// which may be empty.
		caller.searchComplete(items);
	}

	private void closeDialog() {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCancelled() {

		closeDialog();

		if (hasError) {

			ApplicationAlertHelper.makeAlert(caller, caller.getString(R.string.test_failed_to_load_results), caller.getString(R.string.text_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});
		}
	}
}
