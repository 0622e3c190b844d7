package mobi.quadelia;

import android.app.Activity;

public class CheckStandActivity extends Activity {
}
