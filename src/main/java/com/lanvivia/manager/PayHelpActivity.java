/*
 * Opens the link passed in the "url" extra with ACTION_VIEW for a result and closes itself as soon
 * as that activity returns or the launch throws.
 */
package com.lanvivia.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class PayHelpActivity extends Activity {

	public static final int REQUEST_CODE = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  
        try {  
            Intent intent = getIntent();  
            String url = intent.getStringExtra("url");  
  
            Intent to = new Intent();  
            to.setAction(Intent.ACTION_VIEW);  
  
            Uri uri = Uri.parse(url);  
            to.setData(uri);  

            // Launching for a result is what lets onActivityResult learn when the payment app has
            // come back, so this activity can finish then.
            startActivityForResult(to, REQUEST_CODE);  
        } catch (Exception e) {  
            e.printStackTrace(); 
            finish();
        }  
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        	case REQUEST_CODE:
        		finish();
        		break;
		}
    }
}
