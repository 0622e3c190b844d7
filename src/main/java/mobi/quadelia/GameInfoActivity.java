package mobi.quadelia;

import android.app.Activity;

public class GameInfoActivity extends Activity {
}
