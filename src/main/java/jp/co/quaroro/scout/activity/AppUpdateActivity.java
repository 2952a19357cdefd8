/*
 * Shows the app-update layout. Its button is wired to MainMenuClickListener mode 0, and Back calls
 * finishAffinity, which closes every activity in this task instead of going back.
 */
package jp.co.quaroro.scout.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import jp.co.quaroro.scout.R;

public class AppUpdateActivity extends FragmentActivity {

	@Override
	public final void onBackPressed() {
		finishAffinity();

	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_update);

		// アップデートボタンのクリックイベント
		final View updateButton = this.findViewById(R.id.app_update_button);
		updateButton.setOnClickListener(new MainMenuClickListener(this, 0));
	}

}
