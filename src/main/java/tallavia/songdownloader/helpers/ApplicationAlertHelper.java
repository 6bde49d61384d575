/*
 * Builds and shows one-message alert dialogs. The one-button overload passes null text and a null
 * listener for the negative button, which leaves that button out.
 */
package tallavia.songdownloader.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ApplicationAlertHelper {

    public static void makeAlert(Context context, String message, String button, DialogInterface.OnClickListener listener) {
        makeAlert(context, message, button, listener, null, null);
    }

    /**
     * A null button text leaves that button out.
     */
    public static void makeAlert(Context context, String message, String yes, DialogInterface.OnClickListener yesListener,
                                 String no, DialogInterface.OnClickListener noListener) {
        // The dialog is shown straight away and not returned, so callers can't dismiss it. A
        // button with a null listener just closes the dialog when clicked.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(yes, yesListener)
                .setNegativeButton(no, noListener).show();
    }
}
