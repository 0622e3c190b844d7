package mobi.quadelia;

import android.app.Activity;

public class ActivityRecommendsList extends Activity {
}
