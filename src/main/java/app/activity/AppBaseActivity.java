package app.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the transparent dialog host. A launch that leaves noDialogShown set has nothing on
 * screen, so the invisible activity closes itself on resume instead of covering the app.
 */
public abstract class AppBaseActivity extends AppCompatActivity {

    protected boolean noDialogShown;

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, not only the first, so the flag must be cleared once a dialog is
        // on screen.
        if (this.noDialogShown) {
            finish();
        }
    }
}
