/*
 * Puts SearchFragment and BrowserFragment into their two containers on first creation. Each one is
 * registered under its NAME tag, which is how findFragmentByTag, and the tests, find it again.
 */
package tallavia.songdownloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tallavia.songdownloader.R;

import tallavia.songdownloader.fragments.BrowserFragment;
import tallavia.songdownloader.fragments.SearchFragment;

/**
 * Hosts the search and the browser fragments over the seek bar that BrowserFragment drives.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After recreation the fragment manager restores both fragments itself.
        if (savedInstanceState == null) {
            // Both adds go in one transaction, so the two fragments are committed together.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_container, SearchFragment.newInstance(), SearchFragment.NAME)
                    .add(R.id.browser_container, new BrowserFragment(), BrowserFragment.NAME)
                    .commit();
        }
    }
}
