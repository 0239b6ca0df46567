/*
 * Drives a sign-in screen that validates a numeric cell number and password, posts them to a
 * server endpoint, and on success rebuilds local state from the reply before moving on. onCreate
 * fills the form from a saved login row and makes two label phrases clickable through clickify. A
 * tap on the sign-in image runs isConnected and isValid on the UI thread, then does the network
 * call and all database writes on a new worker thread. That thread reports back only through
 * runOnUiThread, to update or dismiss the shared progressDialog and show toasts. On success it
 * fills the static Shared fields, writes the same data through mSetup, and starts the receiving
 * service and the home screen.
 */
package com.ralvelin.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvelin.common.ClickSpan;
import com.ralvelin.common.Contact;
import com.ralvelin.common.Shared;
import com.ralvelin.net.Web;
import com.ralvelin.services.SMSRecieving;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A single activity whose fields are set in onCreate and later read by the click listener and its
 * worker thread.
 */
public class LoginActivity extends Activity {

	private TextView lblWeb = null, lblRegister = null;
	private Context context = null;
	private WebView wb = null;
	private ImageView imgLogin = null;
	private EditText txtusername = null, txtpassword = null;
	private CheckBox chkSave = null;
	private ProgressDialog progressDialog;
	/**
	 * url is loaded from a string resource in onCreate; sUser and sPassword are captured on each
	 * tap and then read by the worker thread.
	 */
	private String url = "", sUser = "", sPassword = "";
	/**
	 * Holds the ten single-character strings "0" to "9" that isMobileNumberCorrect matches each
	 * character against.
	 */
	private Vector<String> vecNumber = new Vector<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		this.context = this;

		// These must be in place before any tap, or isMobileNumberCorrect would reject every
		// non-empty number.
		vecNumber.add("0");
		vecNumber.add("1");
		vecNumber.add("2");
		vecNumber.add("3");
		vecNumber.add("4");
		vecNumber.add("5");
		vecNumber.add("6");
		vecNumber.add("7");
		vecNumber.add("8");
		vecNumber.add("9");

		url = this.getResources().getString(R.string.live_param);

		lblRegister = (TextView) findViewById(R.id.login_lbl_register);
		lblWeb = (TextView) findViewById(R.id.login_lbl_smsdaakweb);
		imgLogin = (ImageView) findViewById(R.id.login_img_signin);

		txtusername = (EditText) findViewById(R.id.login_txt_number);
		txtpassword = (EditText) findViewById(R.id.login_txt_password);

		chkSave = (CheckBox) findViewById(R.id.login_chk_save_info);

		wb = (WebView) findViewById(R.id.login_wb_google);
		wb.setBackgroundColor(0);

		txtusername.setText("");
		txtpassword.setText("");

		// Restricts the cell number field to numeric input; isValid still checks each character.
		txtusername.setInputType(InputType.TYPE_CLASS_NUMBER);

		// Column 0 of the saved login row is the cell number and column 1 the password; when a row
		// exists the save box starts checked, so the next login saves it again.
		Cursor c = ((RalveLinApplication) getApplication()).mSetup.getLoginTableData();

		if (c != null) {

			try {
				if (c.getCount() > 0) {
					c.moveToFirst();

					txtusername.setText(c.getString(0));
					txtpassword.setText(c.getString(1));

					chkSave.setChecked(true);
				}

				// The cursor is closed only when no exception was thrown; an exception leaves the
				// form empty or half filled.
				if (!c.isClosed()) {
					c.close();
				}
			} catch (Exception e) {
			}
		}

		imgLogin.setOnClickListener(imgLogin_onClick);

		// Turns the register phrase into a link that opens RegistrationActivity and finishes this
		// screen, so going back does not return here.
		clickify(lblRegister, this.getResources().getString(R.string.login_lbl_register_link), new ClickSpan.OnClickListener() {

			@Override
			public void onClick() {
				Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Makes the second label phrase open a fixed web address in whatever app handles
		// ACTION_VIEW; this screen stays open.
		clickify(lblWeb, this.getResources().getString(R.string.login_lbl_smsdaakweb), new ClickSpan.OnClickListener() {

			@Override
			public void onClick() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse("http://www.messaging-portal.example");

				intent.setData(u);

				startActivity(intent);
			}
		});

	}

	/**
	 * Returns true if at least one network reporting type WIFI or MOBILE is both connected and
	 * available; other types are ignored, and any exception gives false.
	 */
	public boolean isConnected() {
		boolean connected = false;

		try {
			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm != null) {
				NetworkInfo[] netInfo = cm.getAllNetworkInfo();
				for (NetworkInfo ni : netInfo) {
					if ((ni.getTypeName().equalsIgnoreCase("WIFI") || ni.getTypeName().equalsIgnoreCase("MOBILE")) && ni.isConnected() && ni.isAvailable()) {
						connected = true;
					}
				}
			}
		} catch (Exception e) {
		}
		return connected;
	}

	View.OnClickListener imgLogin_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			/**
			 * Login button click event
			 * */

			sUser = txtusername.getText().toString();
			// The raw, untrimmed text is what gets sent, while isValid checks a trimmed copy of
			// the field.
			sPassword = txtpassword.getText().toString();

			try {
				// With no network no dialog is shown and no thread starts, only the toast below.
				boolean inter = isConnected();

				if (inter) {
					boolean bVal = isValid(sUser, sPassword);

					if (bVal) {

						// Both dialog steps are posted to the UI thread in order, so the message
						// update runs after the dialog exists.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog = ProgressDialog.show(context, getResources().getString(R.string.info_authenticating), getResources().getString(
										R.string.info_check));

								progressDialog.setIcon(R.drawable.ic_launcher);
							}
						});

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.setMessage(getResources().getString(R.string.info_authenticating));
							}
						});

						// Network and database work run off the UI thread; everything that touches
						// views is posted back through runOnUiThread.
						Thread thread = new Thread(new Runnable() {

							@Override
							public void run() {
								String response = "";

								List<NameValuePair> p = new LinkedList<NameValuePair>();//each tap builds its own request list

								p.add(new BasicNameValuePair("Get_Signin", "ym"));
								p.add(new BasicNameValuePair("cell", sUser));
								p.add(new BasicNameValuePair("password", sPassword));
								p.add(new BasicNameValuePair("source", "android"));

								// Each reply is told apart by its prefix: "notconfirm" sends the
								// user to code confirmation, "blocked" and "error" give a generic
								// error, "id=-1" gives an authentication error, and anything else
								// counts as success.
								response = Web.postDataResponse(url, p);

								if (response.startsWith("notconfirm")) {
									Bundle b = new Bundle();
									b.putString("mobile", sUser);
									b.putString("password", sPassword);

									// The cell number and password go to the confirmation screen
									// so it can finish the sign-in without asking again.
									Intent intent = new Intent(LoginActivity.this, ConfirmCodeActivity.class);
									intent.putExtras(b);
									startActivity(intent);
								} else if (response.startsWith("blocked")) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											progressDialog.dismiss();
											Toast.makeText(context, "System Error", Toast.LENGTH_SHORT).show();
										}
									});
								} else if (response.startsWith("id=-1") || response.startsWith("error")) {
									if (response.startsWith("error")) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												progressDialog.dismiss();
												Toast t = Toast.makeText(context, "System Error", Toast.LENGTH_SHORT);
												t.show();
											}
										});
									} else {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												progressDialog.dismiss();
												Toast t = Toast.makeText(context, getResources().getString(R.string.login_error_auth), Toast.LENGTH_SHORT);
												t.show();
											}
										});
									}
								} else {

									((RalveLinApplication) getApplication()).mSetup.deleteAll("contacts");
									((RalveLinApplication) getApplication()).mSetup.deleteAll("smsgroup");
									((RalveLinApplication) getApplication()).mSetup.deleteAll("userinfo");

									// The contacts, smsgroup and userinfo tables were just cleared
									// above, so everything below rebuilds them from this reply
									// alone.
									Shared.sCell = sUser;
									Shared.sPassword = sPassword;

									int iLength = 0;

									Shared.bLogin = true;

									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											progressDialog.setMessage(getResources().getString(R.string.info_authenticated));
										}
									});

									// A success reply is backtick-separated: part 0 holds user
									// fields, 1 groups, 2 contacts, 4 the actual quota and an
									// optional part 5 a login message; inside a part, fields are
									// separated by "~" and each value follows the first "=".
									String[] responses = response.split("\\`");

									String[] user_info = responses[0].split("\\~");

									try {
										// If parsing the id or name fails, a toast is shown but
										// the rest of the login goes on with the earlier Shared
										// values.
										Shared.iUid = Integer.parseInt(user_info[0].substring(user_info[0].indexOf('=') + 1));
										Shared.sName = user_info[1].substring(user_info[1].indexOf('=') + 1);
									} catch (Exception e) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast t = Toast.makeText(context, "System Error", Toast.LENGTH_SHORT);
												t.show();
											}
										});
									}

									String limit = user_info[2].substring(user_info[2].indexOf('=') + 1);

									// For example a limit of "50|20" gives a daily quota of 50, a
									// reply quota of 20 and premium 0 with length 125; a plain
									// "100" gives 100 for both quotas and premium 1 with length
									// 445.
									if (limit.contains("|")) {
										Shared.iDailyQuota = Integer.parseInt(limit.substring(0, limit.indexOf("|")));
										Shared.iRDailyQuota = Integer.parseInt(limit.substring(limit.indexOf("|") + 1));

										Shared.iPremium = 0;
										Shared.iMessageLength_N = 125;
										iLength = Shared.iMessageLength_N;
										Shared.sTotalSMS = "1/1";
									} else {
										Shared.iDailyQuota = Integer.parseInt(user_info[2].substring(user_info[2].indexOf('=') + 1));
										Shared.iRDailyQuota = Shared.iDailyQuota;

										Shared.iPremium = 1;
										Shared.iMessageLength_P = 445;
										iLength = Shared.iMessageLength_P;
										Shared.sTotalSMS = "1/3";
									}

									// iLength was set in one of the two branches above, so the
									// stored length matches the premium flag that was chosen.
									Shared.iMessageLength = iLength;

									((RalveLinApplication) getApplication()).mSetup.addUserInfo(Shared.iUid, Shared.sCell, Shared.sPassword, Shared.sName,
											Shared.iDailyQuota, Shared.iRDailyQuota, iLength, Shared.iPremium, Shared.sTotalSMS);

									Cursor cur = null;
									String date = Shared.getDate();

									// system to reset the reply at one time in
									// one day

									cur = ((RalveLinApplication) getApplication()).mSetup.getReplies(Shared.iUid);

									// The reply row is reset to today's quota only when its stored
									// date differs from today, so logging in several times on one
									// day keeps the reply count.
									try {
										if (cur != null) {
											if (cur.getCount() > 0) {
												cur.moveToFirst();

												// check for date matching

												if (!cur.getString(0).equalsIgnoreCase(date)) {
													((RalveLinApplication) getApplication()).mSetup.updateReplies(date, Shared.iRDailyQuota, Shared.iUid);
												}
											} else {
												((RalveLinApplication) getApplication()).mSetup.addReplies(date, Shared.iRDailyQuota, Shared.iUid);
											}
										} else {
											((RalveLinApplication) getApplication()).mSetup.addReplies(date, Shared.iRDailyQuota, Shared.iUid);
										}
									} catch (Exception e) {
									} finally {
										if (cur != null) {
											if (!cur.isClosed()) {
												cur.close();
											}
										}
									}

									Bundle b = new Bundle();
									// An empty or blank value here falls back to the daily quota;
									// otherwise it must parse as an integer.
									String actual = responses[4].substring(responses[4].indexOf("=") + 1);

									if (!actual.trim().equals("")) {
										Shared.iADailyQuota = Integer.parseInt(actual);
									} else {
										Shared.iADailyQuota = Shared.iDailyQuota;
									}

									String lmsg = "";

									// The login message is passed to the home screen only when the
									// reply has a sixth part.
									if (responses.length > 5) {
										lmsg = responses[5].substring(responses[5].indexOf("=") + 1);

										b.putString("freeloginmsg", lmsg);
									}

									// start process to reset message at one time
									// in one day

									cur = ((RalveLinApplication) getApplication()).mSetup.getMessages(Shared.iUid);

									// Unlike replies, an existing messages row is always
									// overwritten with today's date and the actual quota, whatever
									// date it held.
									try {
										if (cur != null) {
											if (cur.getCount() > 0) {
												cur.moveToFirst();

												((RalveLinApplication) getApplication()).mSetup.updateMessages(date, Shared.iADailyQuota, Shared.iUid);
											} else {
												((RalveLinApplication) getApplication()).mSetup.addMessages(date, Shared.iADailyQuota, Shared.iUid);
											}
										} else {
											((RalveLinApplication) getApplication()).mSetup.addMessages(date, Shared.iADailyQuota, Shared.iUid);
										}
									} catch (Exception e) {
									} finally {
										if (cur != null) {
											if (!cur.isClosed()) {
												cur.close();
											}
										}
									}
									// end process to reset message at one time
									// in one day

									((RalveLinApplication) getApplication()).mSetup.deleteLoginData();

									// Saved credentials were cleared just above, so an unchecked
									// box leaves no saved login.
									if (chkSave.isChecked()) {
										((RalveLinApplication) getApplication()).mSetup.saveLoginTableData(Shared.sCell, Shared.sPassword, Shared.iUid);
									}

									String[] group = responses[1].split("\\,");

									// Each group entry looks like "id=7~name=Friends"; the id goes
									// in as the key of Shared.htblGroup and also in the local
									// table.
									for (String grp : group) {
										String[] single = grp.split("\\~");

										Shared.htblGroup.put(Integer.parseInt(single[0].substring(single[0].indexOf('=') + 1)),
												single[1].substring(single[1].indexOf('=') + 1));

										((RalveLinApplication) getApplication()).mSetup.addGroup((Integer.parseInt(single[0].substring(single[0].indexOf('=') + 1))),
												single[1].substring(single[1].indexOf('=') + 1));
									}

									String[] contacts = responses[2].split("\\,");

									// A first contact entry containing "-1" means there are no
									// contacts, and the loop is skipped.
									if (!contacts[0].contains("-1")) {

										for (String s2 : contacts) {
											String[] contact = s2.split("\\~");

											// Contact fields 0 and 1 are parsed as integers; the
											// constructor takes field 3 before field 2, and
											// addContact takes 0, 3, 2 and then 1.
											Contact con = new Contact(Integer.parseInt(contact[0].substring(contact[0].indexOf('=') + 1)),
													Integer.parseInt(contact[1].substring(contact[1].indexOf('=') + 1)),
													contact[3].substring(contact[3].indexOf('=') + 1), contact[2].substring(contact[2].indexOf('=') + 1));

											((RalveLinApplication) getApplication()).mSetup.addContact((Integer.parseInt(contact[0].substring(contact[0].indexOf('=') + 1))),
													contact[3].substring(contact[3].indexOf('=') + 1), contact[2].substring(contact[2].indexOf('=') + 1),
													Integer.parseInt(contact[1].substring(contact[1].indexOf('=') + 1)));

											Shared.htblContact.put(Integer.parseInt(contact[0].substring(contact[0].indexOf('=') + 1)), con);
										}
									}

									((RalveLinApplication) getApplication()).mSetup.addDataToSingleTable();

									((RalveLinApplication) getApplication()).mSetup.addConfirmation(sUser, 0);

									// Progress is dismissed before the service and home screen
									// start; finish then removes this screen from the back stack.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progressDialog.dismiss();
										}
									});

									Shared.bRunning = true;

									Intent intent = new Intent(LoginActivity.this, SMSRecieving.class);
									startService(intent);

									intent = new Intent(LoginActivity.this, HomeActivity.class);
									intent.putExtras(b);
									startActivity(intent);
									finish();
								}

								// Runs after every branch, success and errors alike, so the dialog
								// is always dismissed at the end of the thread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										progressDialog.dismiss();
									}
								});
							}
						});

						thread.start();
					}
				} else {
					Toast t = Toast.makeText(context, "Can not connect to internet. Please check setting.", Toast.LENGTH_SHORT);
					t.show();
				}
			} catch (Exception e) {
				Toast t = Toast.makeText(context, "Can not connect to internet. Please check setting.", Toast.LENGTH_SHORT);
				t.show();
			}
		}
	};

	/**
	 * Returns false at the first character that is not one of the ten digits, for example "98a"
	 * stops at 'a'; an empty string returns true because the loop never runs.
	 */
	private boolean isMobileNumberCorrect(String number) {
		boolean bVal = false;

		for (int i = 0; i < number.length(); i++) {
			if (vecNumber.contains(String.valueOf(number.charAt(i)))) {
				continue;
			} else {
				bVal = false;

				return bVal;
			}
		}

		bVal = true;

		return bVal;
	}

	/**
	 * Checks in order: empty number, empty password, an inner space such as "98 76", then digits
	 * only; only the first failing check shows its toast, and true means every check passed.
	 */
	private boolean isValid(String user, String pass) {
		boolean bvalue = false;

		if (user.equals("")) {
			Toast t = Toast.makeText(context, this.getResources().getString(R.string.login_error_cell), Toast.LENGTH_SHORT);
			t.show();
			txtusername.setFocusable(true);
		} else if (pass.equals("")) {
			Toast t = Toast.makeText(context, this.getResources().getString(R.string.login_error_password), Toast.LENGTH_SHORT);
			t.show();
			txtusername.setFocusable(true);
		} else if (txtusername.getText().toString().trim().contains(" ")) {
			txtusername.setFocusable(true);

			Toast.makeText(context, this.getResources().getString(R.string.registration_err_space), Toast.LENGTH_SHORT).show();
		} else {
			boolean bIs = isMobileNumberCorrect(txtusername.getText().toString().trim());

			if (!bIs) {
				txtusername.setFocusable(true);

				Toast.makeText(context, this.getResources().getString(R.string.registration_err_wrongformat), Toast.LENGTH_SHORT).show();
			} else {
				bvalue = true;
			}
		}

		return bvalue;
	}

	/**
	 * Finds the first occurrence of clickableText in the label and attaches a ClickSpan plus a
	 * fixed foreground color to just that range; if the text is absent nothing changes.
	 */
	public void clickify(TextView view, final String clickableText, final ClickSpan.OnClickListener listener) {
		CharSequence text = view.getText();
		String string = text.toString();
		ClickSpan span = new ClickSpan(listener);

		int start = string.indexOf(clickableText);
		// end is computed before the not-found check, but it is used only when start was found.
		int end = start + clickableText.length();
		if (start == -1)
			return;

		// Text that is already spannable gets the spans in place; otherwise a SpannableString copy
		// carries them and replaces the view's text.
		if (text instanceof Spannable) {
			((Spannable) text).setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) text).setSpan(new ForegroundColorSpan(Color.parseColor("#FFA319")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else {
			SpannableString s = SpannableString.valueOf(text);
			s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new ForegroundColorSpan(Color.parseColor("#FFA319")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.setText(s);
		}

		MovementMethod m = view.getMovementMethod();
		// The spans only receive taps when the view uses LinkMovementMethod, so any other movement
		// method is replaced.
		if ((m == null) || !(m instanceof LinkMovementMethod)) {
			view.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
