package com.ralvelin.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;

import com.ralvelin.activities.OpenChatWindowActivity;
import com.ralvelin.activities.R;
import com.ralvelin.activities.RalveLinApplication;
import com.ralvelin.common.Shared;
import com.ralvelin.net.Web;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sticky background service. One thread polls the server for replies, stores each one in history
 * and alerts the user.
 */
public class SMSRecieving extends Service
{
	private static String TAG = "Inchoo.net tutorial";
	public static int ID_HELLO_WORLD = 1;
	/**
	 * Reused on every pass, so it is cleared before each request; only the polling thread touches
	 * it.
	 */
	private List<NameValuePair> params = new LinkedList<NameValuePair>();
	private AudioManager audio=null;
	private Vector<String> vecNumber = new Vector<String>();
	private Vector<String> vecMessage = new Vector<String>();
	private MediaPlayer mp=null;
	private RecieveSMSThread td=null;
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}	
	@Override
	public void onCreate()
	{
		super.onCreate();		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		audio = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);//initialise audio service
		if(mp==null)//one player serves every start command
			mp = MediaPlayer.create(this, R.raw.ralvelin);
		Shared.bRunning = true;
		// 20000 ms, so the server is polled every 20 seconds.
		Shared.iSMSWaitingLength = 20000;
		Shared.sURL = getResources().getString(R.string.live_param);
		Shared.initializeUserInfo(getApplicationContext());//initialise user info
		if(td==null)//a later start command keeps the one thread that polls
		{
			td = new RecieveSMSThread();//call Recieve SMS Thread
			td.start();//start Recieve SMS Thread
		}
		// After a kill the system restarts the service and may pass a null intent; the intent is
		// not read here.
		return START_STICKY;//start sticky for background services
	}
	@Override
	public void onDestroy()
	{		
		Shared.bRunning = false;//stop the polling thread
		if(td!=null)
			td.interrupt();//wake it from its sleep, so it stops now
		if(mp!=null)
			mp.release();
		super.onDestroy();
	}
	public void displayNotification(String number,String msg)
	{	
		String title=Shared.getName(number, getApplicationContext())+" ("+number+") "+getResources().getString(R.string.service_title_bar_msg);
		Notification notification = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;//cancel the notification after selection
		int cid = ((RalveLinApplication)getApplication()).mSetup.getContactsId(number);//get cid for supplied number;
		Intent intent = new Intent(this, OpenChatWindowActivity.class);
		Bundle b = new Bundle();
		b.putString("name", Shared.getName(number, getApplicationContext()));//put name into b for sending to OpenChatWindowActivity
		b.putString("number", number);//put number into b for sending to OpenChatWindowActivity
		b.putInt("cid", cid);//put cid into b for sending to OpenChatWindowActivity
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);//start in a new task and clear activities above the chat window
		intent.putExtras(b);
		// Using cid as both request code and notify id gives each contact one PendingIntent and
		// one notification. A newer message replaces the older one's extras and text.
		PendingIntent pi = PendingIntent.getActivity(this, cid, intent, PendingIntent.FLAG_UPDATE_CURRENT);//intent for pending intent
		notification.setLatestEventInfo(getApplicationContext(), Shared.getName(number, getApplicationContext())+" ("+number+")", msg,pi);//set latest event info
		NotificationManager nm= (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);//initialise NotificationManager
		nm.notify(cid,notification);//initialise notification
	}	
	/**
	 * MediaPlayer.create can return null, and a released player throws; both are swallowed here.
	 */
	public void playSound() 
	{
		try
		{
			mp.start();
		}
		catch (Exception ex)
		{
			
		}		
	}
	public void vibrate()
	{
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(500);
	}
	public void playNotification()
	{
		// iSoundNotify: 0 is sound, 1 is vibrate, 2 is both, and any other value gives nothing.
		// Silent mode gives neither.
		switch(audio.getRingerMode())//check current mode
		{
	    	case AudioManager.RINGER_MODE_NORMAL://if ringer is not in silent mode
	    		if(Shared.iSoundNotify==0) //only sound for notification
	    		{
	    			playSound();
	    		}
	    		else if(Shared.iSoundNotify==1)//only vibrate for notification
	    		{
	    			vibrate();
	    		}
	    		else if(Shared.iSoundNotify==2)//sound and vibrate both for notification
	    		{
	    			playSound();
	    			vibrate();
	    		}
	    		break;
	    	case AudioManager.RINGER_MODE_SILENT://if ringer is silent
	    		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);	    		
	    		break;
	    	case AudioManager.RINGER_MODE_VIBRATE://generally in vibrate mode	    	
	    		vibrate();
	    		break;
    	}
	}
	/**
	 * True if any WIFI or MOBILE network is both connected and available. Any exception gives
	 * false.
	 */
	public boolean isConnected()
	{
		boolean bReturn=false;
		try
		{
			//search for any type of available connection(wifi,mobile,etc..)
			ConnectivityManager connec = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);	//initialise ConnectivityManager to check interenet
			if(connec==null)
				return bReturn;
			NetworkInfo[] netInfo = connec.getAllNetworkInfo();//get all type of network connection options
			for (NetworkInfo ni : netInfo)
			{
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni.isConnected() && ni.isAvailable())
						bReturn= true;
				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected() && ni.isAvailable())					
						bReturn= true;
			}
		}
		catch(Exception ex)
		{}				
		return bReturn;
	}
	private class RecieveSMSThread extends Thread
	{
		public void run()
		{
			super.run();
			// Each pass resets the reply quota when the date has changed, polls once if quota is
			// left and a network is up, then sleeps.
			while(Shared.bRunning)
			{
				Shared.initializeUserInfo(getApplicationContext());
				String date1 = Shared.getDate();
				Cursor cur2 = ((RalveLinApplication)getApplication()).mSetup.getReplies(Shared.iUid);
				if(cur2!=null)
				{
					try
					{
						if(cur2.getCount()>0)
						{
							cur2.moveToFirst();
							// Column 0 holds the date of the stored quota. A different day resets
							// the quota to iRDailyQuota.
							if(!cur2.getString(0).equalsIgnoreCase(date1))
							{
								((RalveLinApplication)getApplication()).mSetup.updateReplies(date1, Shared.iRDailyQuota, Shared.iUid);
								Shared.iRActualQuota=Shared.iRDailyQuota;
							}
						}
						if(!cur2.isClosed())
							cur2.close();
					}
					catch(Exception ex)
					{}
				}
				boolean bRepliesLeft = false;
				// With no quota left the loop still sleeps and rechecks, so the next day's reset
				// starts polling again.
				if(Shared.iRActualQuota>0)
					bRepliesLeft = true;
				if(bRepliesLeft)
				{
					if(isConnected())
					{
						try
						{
							params.clear();//clear previous values
							params.add(new BasicNameValuePair("Get_Reply","ym"));
							params.add(new BasicNameValuePair("cell",Shared.sCell));//add cell value
							params.add(new BasicNameValuePair("password",Shared.sPassword));//add password value
							params.add(new BasicNameValuePair("uid",String.valueOf(Shared.iUid)));//add uid value
							params.add(new BasicNameValuePair("to",Shared.sCell));//add to value
							params.add(new BasicNameValuePair("dailyquota",String.valueOf(Shared.iDailyQuota)));//add dailyquota
							params.add(new BasicNameValuePair("option","all"));//add option param with all value
							params.add(new BasicNameValuePair("from",""));//add from param with empty value
							params.add(new BasicNameValuePair("onumbers",""));//add onumbers param with empty value
							params.add(new BasicNameValuePair("source","android"));
							String response = Web.postDataResponse(Shared.sURL,params);//post request to server with params and url and return reponse
							// Format: fields split by '~' with a two-char prefix dropped; the
							// third is text after the first ';', then '`' and the quota. Example:
							// "f=A~n=B~m=x;hi`q=5" gives from "A", message "hi", quota 5. A short
							// or malformed reply throws before anything is saved.
							if(!response.startsWith("f=-1"))
							{
								String[] responses=response.split("\\~");
								String from = responses[0].substring(2);
								// replace changes every "+92" in the string, e.g. "+92123" becomes
								// "0123".
								if(from.startsWith("+92"))
									from = from.replace("+92", "0");
								String name = responses[1].substring(2);
								String message = responses[2].substring(2);
								String[] msg = message.split("\\`");
								message = msg[0].substring(msg[0].indexOf(";")+1);
								String q = msg[1].substring(2);
								Shared.iDailyQuota = Integer.parseInt(q);
								if(!vecNumber.contains(from))
									vecNumber.add(from);
								vecMessage.add(message);
								// The first message from a number is preceded by an empty sent
								// row, so the chat exists in history.
								if(!((RalveLinApplication)getApplication()).mSetup.isChatStarted(from))
								{
									((RalveLinApplication)getApplication()).mSetup.saveHistory(Shared.sCell,from, "", Shared.getDate(), Shared.getTime(),"s",1,Shared.iUid);
								}
								((RalveLinApplication)getApplication()).mSetup.saveHistory(from,Shared.sCell, message, Shared.getDate(), Shared.getTime(),"r",0,Shared.iUid);
								String date = Shared.getDate();
								Cursor cur = ((RalveLinApplication)getApplication()).mSetup.getReplies(Shared.iUid);
								if(cur!=null)
								{
									try
									{
										if(cur.getCount()>0)
										{
											cur.moveToFirst();
											// The same day costs one reply from the stored count
											// in column 1. A new day resets the count instead.
											if(!cur.getString(0).equalsIgnoreCase(date))
											{
												((RalveLinApplication)getApplication()).mSetup.updateReplies(date, Shared.iRDailyQuota, Shared.iUid);
											}
											else
											{		
												Shared.iRActualQuota = (cur.getInt(1));		
												Shared.iRActualQuota--;
												((RalveLinApplication)getApplication()).mSetup.updateRepliesOnly(Shared.iRActualQuota,Shared.iUid);
											}
										}
										if(!cur.isClosed())
											cur.close();
									}
									catch(Exception ex)
									{}
								}
								if(from.equals(Shared.sCurrUser))//if sender is the current chat user then only play the notification sound
								{	
									playNotification();
								}
								else//otherwise show a notification as well
								{
									displayNotification(from, message);
									playNotification();
								}
								// The vectors hold only this pass's message.
								vecNumber.clear();//clear numbers
								vecMessage.clear();//clear messages
							}
						}
						catch(Exception ex1)
						{
							// Any failure drops this poll; the next pass tries again.
							ex1.getMessage();
						}
					}
				}
				try
				{
					// onDestroy interrupts this sleep. The loop then sees bRunning false and the
					// thread ends.
					sleep(Shared.iSMSWaitingLength);
				}
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}//end of boolean loop
		}//run method
	}//end of thread
}//end of class
