/*
 * Does nothing but forward its name, number and cid extras to ChatActivity and start it with
 * clear-top and new-task flags. It never sets a layout, and it starts nothing when no extras were
 * passed.
 */
package com.ralvelin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class OpenChatWindowActivity extends Activity {
	
	private Bundle extras = null;	
	private String sName;
	private String sNumber;	
    private Context context = null;
    private int cid = 0;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras(); 
        context = this;
        if (extras != null) 
        {
        	sName = extras.getString("name");
            sNumber = extras.getString("number");
            cid = extras.getInt("cid");
            Intent intent = new Intent(this, ChatActivity.class);  
            // With clear-top, an existing ChatActivity already in the task is brought forward
            // instead of a second copy being stacked on top of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle b = new Bundle();
            b.putString("name", sName);
            b.putString("number", sNumber);
            b.putInt("cid", cid);
            intent.putExtras(b);
            startActivity(intent);
        }
        
	}
	
}
