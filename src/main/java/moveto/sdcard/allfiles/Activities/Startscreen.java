/*
 * Start screen with two buttons, both handled by the activity's own onClick, which starts
 * MainActivity or Activity_About_us by the clicked view's id.
 */
package moveto.sdcard.allfiles.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import moveto.sdcard.allfiles.R;

/**
 * Opened by the splash screen: one button opens the file list, one the about screen.
 */
public class Startscreen extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // Ids other than the two buttons fall through and start nothing.
        switch (view.getId()) {
            case R.id.open_files:
                startActivity(new Intent(this, MainActivity.class));
                break;

            case R.id.open_about:
                startActivity(new Intent(this, Activity_About_us.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startscreen);
        // The activity itself is the listener, so onClick must cover each id registered here.
        findViewById(R.id.open_files).setOnClickListener(this);
        findViewById(R.id.open_about).setOnClickListener(this);
    }
}
