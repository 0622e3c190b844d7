package mobi.quadelia;

import android.app.Activity;

public class AccountPayByCardActivity extends Activity {
}
