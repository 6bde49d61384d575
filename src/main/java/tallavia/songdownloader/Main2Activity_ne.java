package tallavia.songdownloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tallavia.songdownloader.R;

public class Main2Activity_ne extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2_ne);
    }
}
