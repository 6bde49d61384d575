/*
 * Menu screen whose two methods open the search screen and the downloaded-files library. Both
 * methods take a View, which is the signature that a layout's onClick attribute needs.
 */
package tallavia.songdownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tallavia.songdownloader.R;

public class Main2Activity_new extends AppCompatActivity {

    public static final int STORAGE_PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2_ne);
    }

    public void openSearch(View v) {
        startActivity(new Intent(this, Search.class));
    }

    public void openLibrary(View v) {
        startActivity(new Intent(this, Library.class));
    }
}
