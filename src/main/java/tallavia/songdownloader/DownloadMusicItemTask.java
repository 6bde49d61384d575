/*
 * Downloads one music item as an MP3 into a folder on external storage, driven by AsyncTask's
 * phases. onPreExecute checks the network and shows a progress dialog with a Cancel button.
 * doInBackground streams the file and updates that dialog. Then onPostExecute posts a notification
 * and a toast, or onCancelled removes any partial file and alerts on error. The caller activity,
 * target file and error flag are shared across these phases, so one instance serves one download,
 * with the item passed as the first execute argument.
 */
package tallavia.songdownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.appunite.appunitevideoplayer.PlayerActivity;
import com.tallavia.songdownloader.R;

import tallavia.songdownloader.beans.MusicItem;
import tallavia.songdownloader.helpers.ApplicationAlertHelper;
import tallavia.songdownloader.helpers.InternetConnectionHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadMusicItemTask extends AsyncTask<MusicItem, Void, Void> {

    public static final String MUSIC_DOWNLOADS = "Downloader";
    /**
     * Default template whose {id} is replaced by the item id; a "download_url" entry in default
     * shared preferences takes precedence over it.
     */
    private static final String MUSIC_DOWNLOAD_URL = "https://mp3d.jamendo.com/download/track/{id}/mp32";
    private ProgressDialog progressDialog;
    private Activity caller;
    /**
     * Set only when the background step throws; onCancelled reads it to decide whether to show the
     * failure alert.
     */
    private boolean hasError;
    private File file;
    private boolean fileExists;
    String downloadUrl;
    MusicItem itemToDownload;
    Context cnt;

    public DownloadMusicItemTask(Activity activity) {
        this.caller = activity;
    }

    @Override
    protected void onPreExecute() {

        // Without a connection no dialog is created and the task is cancelled, so onCancelled
        // follows rather than onPostExecute.
        if(InternetConnectionHelper.hasNetworkConnection(caller)) {
            progressDialog = new ProgressDialog(caller);
            progressDialog.setTitle("Please wait...");
            progressDialog.setMessage("Downloading song...");
            // Back and outside touches cannot close it; the Cancel button cancels with
            // interruption, and the read loop stops at its next isCancelled check.
            progressDialog.setCancelable(false);
            // Max of 100 matches the percent computed in the read loop.
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog
                    .setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    DownloadMusicItemTask.this
                                            .cancel(true);
                                }
                            });
            progressDialog.show();
        }
        else {
            InternetConnectionHelper.makeAlert(caller);
            this.cancel(true);
        }
    }

    @Override
    protected Void doInBackground(MusicItem... params) {

        // Only the first item is used; further arguments are ignored.
        itemToDownload = params[0];

        // Load music id into url
        downloadUrl = PreferenceManager.getDefaultSharedPreferences(caller).getString("download_url", MUSIC_DOWNLOAD_URL).replace("{id}", itemToDownload.getId());
        Log.d("<<<<<<<<<<", "downloadUrl = " + downloadUrl);

        try {
            File dir = new File(Environment.getExternalStorageDirectory(),
                    MUSIC_DOWNLOADS);

            // Save in local directory music downloads
            if(!dir.exists()) {
                // If creation fails, opening the output stream below throws and the catch handles
                // it.
                dir.mkdirs();
            }

            // The name is "artist - title (id).mp3" with slashes replaced; e.g. artist AC/DC,
            // title Back, id 7 gives "AC_DC - Back (7).mp3", and the same item always maps to the
            // same name, which the existence check relies on.
            file = new File(dir, fileNamePart(itemToDownload.getArtistName()) + " - " +
                    fileNamePart(itemToDownload.getName()) + " (" +
                    fileNamePart(itemToDownload.getId()) + ").mp3" );
            Log.d("<<<<<<<<<<", "itemToDownload = " + itemToDownload);
            // An existing file is not downloaded again; only fileExists is set.
            if (!file.exists()) {
                URL url = new URL(downloadUrl);
                Log.d("<<<<<<<<<<", "url = " + url);
                Log.d("<<<<<<<<<<", "downloadUrl = " + downloadUrl);
                URLConnection ucon = url.openConnection();

                // -1 when the server reports no length.
                int lengthOfFile = ucon.getContentLength();
                // try-with-resources closes both streams even when reading or writing throws.
                try (InputStream inputStream = new BufferedInputStream(
                        ucon.getInputStream());
                     OutputStream outputStream = new FileOutputStream(file)) {

                    byte data[] = new byte[1024];

                    long total = 0;
                    int bytesRead;
                    // A cancelled download stops at the next chunk.
                    while(!isCancelled() && (bytesRead = inputStream.read(data)) != -1) {

                        total += bytesRead;
                        // Percent of the reported length, e.g. 512000 of 1024000 bytes gives 50;
                        // with no reported length (-1) the bar stays as it is.
                        if (lengthOfFile > 0)
                            progressDialog.setProgress((int) ((total * 100) / lengthOfFile));
                        outputStream.write(data, 0, bytesRead);
                    }
                    outputStream.flush();
                }
            } else {
                fileExists = true;
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
            // onCancelled then deletes the partial file and shows the failure alert.
            hasError = true;
            cancel(false);
        }

        return null;
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        progressDialog.dismiss();

        // The saved file's path doubles as the notification sound URI.
        Uri notificationSound = Uri.parse(String.valueOf(file));
        Log.d("<<<<<<<<<<<<", "soundUri = " + notificationSound);
        PendingIntent pendingIntent = PendingIntent.getActivity(caller, 0, PlayerActivity.getVideoPlayerIntent(caller,"file://" + file, String.valueOf(itemToDownload)), 0);
        Log.d("<<<<<<<<<<<<<<", "intent =  " + pendingIntent);
        // Notification.Builder.build needs API 16; below that only the toast and the ad call run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            NotificationManager nm = (NotificationManager) caller.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification addNotification = new Notification.Builder(caller)
                    .setContentTitle("Successful Download !")
                    .setContentText("Download directory " + GetAllVariables.FolderName + ". Click to open!"
                    )
                    .setSmallIcon(android.R.drawable.ic_menu_upload)
                    .setSound(notificationSound)
                    .setContentIntent(pendingIntent)
                    .build();


            // Fixed id 0 means each new download replaces the previous notification.
            nm.notify(0, addNotification);
            Log.d("<<<<<<<<<<<<<<", "FolderName  = " + GetAllVariables.FolderName);
            Log.d("<<<<<<<<<<<<<<", "soundUri--- =  " + notificationSound);
        }
        Toast.makeText(caller, " Download sucessfully ...", Toast.LENGTH_SHORT)
                .show();
            Appdata.ShowLoadedAdmobAd(caller);
    }

    /**
     * String.valueOf turns null into "null" so a missing field does not throw, and replacing both
     * slash kinds keeps a part from splitting the name into subdirectories.
     */
    private static String fileNamePart(String value) {
        return String.valueOf(value).replace('/', '_').replace('\\', '_');
    }

    /**
     * Null check needed because onCancelled can run when the network check failed and no dialog
     * was created.
     */
    private void closeDialog() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCancelled() {

        closeDialog();

        // Delete the file if so
        if (file != null && file.exists()) {
            // Removes a partly written file so a later run downloads it again instead of finding
            // it already present.
            file.delete();
        }

        // Alert user
        if(hasError) {

            // Only errors show this alert; a user cancel closes quietly, and a missing network
            // already got its own alert in onPreExecute.
            ApplicationAlertHelper.makeAlert(
                    caller,
                    caller.getString(R.string.test_failed_to_load_results),
                    caller.getString(R.string.text_ok), new DialogInterface.OnClickListener() {

                        // OK only dismisses the alert.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
    }

}
