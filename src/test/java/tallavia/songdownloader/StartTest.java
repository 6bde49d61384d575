/*
 * Checks under Robolectric that the home screen's search and library buttons each start the
 * matching activity. It also checks that each captured intent can bring up its activity.
 */
package tallavia.songdownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tallavia.songdownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensSearchAndLibrary() {
        Main2Activity_new home = Robolectric.setupActivity(Main2Activity_new.class);

        home.findViewById(R.id.buttonSearch).performClick();
        // The click only records the intent on the shadow; getNextStartedActivity takes it off, so
        // the later call gets only the library intent.
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(Search.class.getName(), search.getComponent().getClassName());
        // Setting up with the captured intent runs the activity's creation with that intent, so a
        // crash there fails the test.
        Robolectric.buildActivity(Search.class, search).setup();

        home.findViewById(R.id.buttonLibrary).performClick();
        Intent library = shadowOf(home).getNextStartedActivity();
        assertEquals(Library.class.getName(), library.getComponent().getClassName());
        Robolectric.buildActivity(Library.class, library).setup();
    }
}
