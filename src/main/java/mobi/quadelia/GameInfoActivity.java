package mobi.quadelia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The game introduction: shows the game named by the "id" and "name" extras.
 */
public class GameInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j7_game_info);
		((TextView) findViewById(R.id.j7_game_name)).setText(getIntent().getStringExtra("name")
				+ " (ID " + getIntent().getIntExtra("id", 0) + ")");
	}
}
