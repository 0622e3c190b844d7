package mobi.quadelia;

import android.app.Activity;

public class AccountBindActivity extends Activity {
}
