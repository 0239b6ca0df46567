/*
 * Screen where a newly registered user types the numeric code sent to their phone. It takes the
 * mobile number and password from the launching intent. On a tap it posts them with the code to
 * the live_param URL, on a worker thread, and reacts to the reply. "confirmed" shows a toast and
 * moves to LoginActivity; "wrong" shows an error toast and stays. A progress dialog covers the
 * request; it is shown and dismissed through runOnUiThread.
 */
package com.ralvelin.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvelin.net.Web;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConfirmCodeActivity extends Activity {
	private EditText txtCode = null;
	private ImageView btnConfirm = null;
	/**
	 * Stay empty when the intent has no extras, and are then posted as they are.
	 */
	private String url = "";
	private String sMobile = "";
	private String sPassword = "";
	private Context context = null;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_code);

		context = this;

		txtCode = (EditText) findViewById(R.id.confirm_txt_code);
		btnConfirm = (ImageView) findViewById(R.id.confirm_img_confirm);

		txtCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		url = getResources().getString(R.string.live_param);

		// RegistrationActivity and LoginActivity hand on the cell and password
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sMobile = extras.getString("mobile");
			sPassword = extras.getString("password");
		}
		btnConfirm.setOnClickListener(btnConfirm_onClick);
	}

	View.OnClickListener btnConfirm_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A blank or all-space entry stops here with a toast, so nothing is posted.
			if (txtCode.getText().toString().trim().equals("")) {
				txtCode.setFocusable(true);
				Toast.makeText(context, getResources().getString(R.string.confirm_err_code), Toast.LENGTH_SHORT).show();
				return;
			}
			// Trimmed once and captured as final so the worker thread can read it.
			final String code = txtCode.getText().toString().trim();
			// The request runs off the UI thread; every view change inside goes back through
			// runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.info_please_wait));
							progressDialog.setIcon(R.drawable.ic_launcher);
						}
					});
					List<NameValuePair> p = new LinkedList<NameValuePair>();//each tap builds its own request list
					p.add(new BasicNameValuePair("Confirmation", "c"));
					p.add(new BasicNameValuePair("cell", sMobile));
					p.add(new BasicNameValuePair("password", sPassword));
					p.add(new BasicNameValuePair("code", code));
					p.add(new BasicNameValuePair("source", "android"));
					// The network post happens here, on the worker thread, after the dialog
					// runnable has been queued.
					String resp = Web.postDataResponse(url, p);
					// The reply is compared after trimming. Any reply other than "confirmed" or
					// "wrong" shows no message, but the dialog is still dismissed below.
					if (resp.trim().equals("confirmed")) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, getResources().getString(R.string.confirm_done), Toast.LENGTH_SHORT).show();
							}
						});
						Intent intent = new Intent(ConfirmCodeActivity.this, LoginActivity.class);
						startActivity(intent);
						// Finishing removes the code screen, so back from the login screen does
						// not return to it.
						finish();
					} else if (resp.trim().equals("wrong")) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, getResources().getString(R.string.confirm_wrong), Toast.LENGTH_SHORT).show();
							}
						});
					}
					// This is queued after the show runnable above, and the UI thread runs them in
					// order, so the dialog exists when it is dismissed.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
						}
					});
				}
			}).start();
		}
	};
}
