/*
 * Launch screen that chooses its next screen by whether Setup's single-table query returns rows.
 * With rows, it starts the SMSRecieving service if Shared.bRunning is false and opens HomeActivity
 * at once. With no rows or a null cursor, it sets Shared.sURL, waits _splashTime milliseconds on a
 * background thread and opens LoginActivity. It sets the "admob" preference to true on every
 * launch, and SettingsActivity later sets it to false for non-premium users.
 */
package com.ralvelin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import com.ralvelin.common.Shared;
import com.ralvelin.services.SMSRecieving;

public class SplashActivity extends Activity implements AsyncTaskCompleteListener {
    SharedPreferences shf;
    protected boolean _active = true;
    protected Context context = null;
    protected String url = "";
    /**
     * 5000 ms, slept only on the two login paths; the path to HomeActivity does not wait.
     */
    protected int _splashTime = 5000; // time to display the splash screen in ms

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.splash);

        shf = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = shf.edit();
        editor1.putBoolean("admob", true);
        editor1.commit();

        Cursor c = ((RalveLinApplication) getApplication()).mSetup.getSingleTableData();

        // A null cursor is treated like an empty one and leads to login.
        if (c != null) {
            if(c.getCount() > 0) {

                // The cursor is needed only for its count, so it is closed before any thread
                // starts.
                if (!c.isClosed()) {
                    c.close();
                }

                // The service is started only while Shared.bRunning is false; sign-out sets it
                // back to false.
                if (!Shared.bRunning) {
                    Intent intent = new Intent(SplashActivity.this, SMSRecieving.class);
                    startService(intent);
                }
                Thread splashTread = new Thread() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }


                };
                splashTread.start();

            } else {

                if (!c.isClosed()) {
                    c.close();
                }

                Thread splashTread = new Thread() {
                    @Override
                    public void run() {
                        // Starting LoginActivity sits in finally, so an interrupted sleep or a
                        // failed resource lookup still leads to login.
                        try {
                            Shared.sURL = getResources().getString(R.string.live_param);
                            Thread.sleep(_splashTime);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }
                };
                splashTread.start();

            }

        } else {

            Thread splashTread = new Thread() {
                @Override
                public void run() {
                    try {
                        Shared.sURL = getResources().getString(R.string.live_param);
                        Thread.sleep(_splashTime);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {

                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            };
            splashTread.start();

        }

    }//eof

    /**
     * Required by AsyncTaskCompleteListener; this screen does nothing with task results.
     */
    @Override
    public void onTaskCompleted(int service_code, String response) {
    }// eof
}
