/*
 * Stand-in for the 360 SDK's screen (a sign-in and billing service, not rebuilt). Function 1,
 * login: the player types a 360 user name, and the answer carries an authorization code for it;
 * back cancels, and the answer carries an error code.
 * Function 2, pay: the stand-in takes no payment and answers unpaid.
 */
package com.qihoopay.insdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qihoopay.insdk.matrix.Matrix;

public class ContainerActivity extends Activity {
	public static final int FUNCTION_LOGIN = 1;
	public static final int FUNCTION_PAY = 2;

	public EditText userName;
	public Button login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("function_code", 0) != FUNCTION_LOGIN) {
			Matrix.finish("{\"error_code\":-1,\"error_msg\":\"未支付\"}");
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		userName = new EditText(this);
		userName.setHint("360帐号");
		login = new Button(this);
		login.setText("登录");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = userName.getText().toString().trim();
				if (name.length() > 0) {
					Matrix.finish("{\"error_code\":0,\"content\":{\"code\":\"qh-" + name + "\"}}");
					finish();
				}
			}
		});
		layout.addView(userName);
		layout.addView(login);
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		Matrix.finish("{\"error_code\":-1,\"error_msg\":\"取消登录\"}");
		super.onBackPressed();
	}
}
