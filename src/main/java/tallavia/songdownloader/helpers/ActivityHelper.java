/*
 * Static soft-keyboard helpers that get InputMethodManager from the given context. One asks for
 * the keyboard for a view. The other hides it using the window token of the activity's focused
 * view.
 */
package tallavia.songdownloader.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ActivityHelper {

    public static void showInputMethod(View view, Context context) {
        inputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Only an activity has a focused view whose window the keyboard can be hidden from; any other
     * context leaves the keyboard as it is.
     */
    public static void hideKeyboard(Context context) {
        final View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        // Without a focused view there is no window token to hide the keyboard from.
        if (focus != null) {
            inputMethodManager(context).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    private static InputMethodManager inputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
