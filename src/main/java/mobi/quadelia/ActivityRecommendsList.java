/*
 * Requests the activity list for the configured appId from the account server and shows each entry
 * as one line of a list. The adapter is backed by the activities list itself, so entries added in
 * the load callback appear once notifyDataSetChanged is called.
 */
package mobi.quadelia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.net.TextRequest;
import mobi.quadelia.util.DeviceUtils;
import mobi.quadelia.util.SdkSetup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity centre: lists the activities that the SDK server recommends for this game.
 */
public class ActivityRecommendsList extends Activity {
	final List<String> activities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j7_activity_list);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, activities);
		((ListView) findViewById(R.id.j7_list)).setAdapter(adapter);
		TextRequest request = TextRequest.create(this,
				SdkSetup.ACCOUNT_URL + "method=activities&appId=" + DeviceUtils.getConfig("appId"));
		request.setLoadingEnabled(false);
		request.setLoadListener(new TextLoadListener() {
			@Override
			public void textLoaded(String text) {
				try {
					// Expects data.activities to be an array of strings; bad JSON or a missing key
					// throws and lands in the catch, which shows the network error text.
					JSONArray list = new JSONObject(text).getJSONObject("data").getJSONArray("activities");
					for (int i = 0; i < list.length(); i++) {
						activities.add(list.getString(i));
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					((TextView) findViewById(R.id.j7_message)).setText(DeviceUtils.getResId(
							ActivityRecommendsList.this, "j7_network_error", "string"));
				}
			}
		});
	}
}
