/*
 * Lifecycle forwarding for the app's activity: each callback first runs the Coclua base behaviour,
 * then passes the same event to the shared SdkController singleton. Back presses are offered to
 * the SDK first, and the same singleton also serves as the activity's advertiser handler.
 */
package com.prilarel.coclua;

import android.content.Intent;
import android.os.Bundle;

public class Main extends Coclua
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The SDK receives the activity and saved state only after the base class has finished its
		// own creation.
		SdkController.getInstance().onCreate(this, savedInstanceState);
	}
	
	@Override    
	public void onStart() {    
		super.onStart();   
		SdkController.getInstance().onStart();
	}    
	
	@Override
	protected void onRestart() {
		super.onRestart();
		SdkController.getInstance().onRestart();
	}
	
	@Override
	public void onStop() {    
		super.onStop();    
		SdkController.getInstance().onStop();
	}  
	
	@Override
    public void onBackPressed() {
	try{
		// A true result means the SDK consumed the back press, so the default back handling is
		// skipped.
		if(SdkController.getInstance().onBackPressed())
		{
			return;
		}
		super.onBackPressed();
	}catch(Exception e)
	{
		e.printStackTrace();
	}
    }    
	
	@Override    
	protected void onDestroy() {    
		super.onDestroy();    		
		SdkController.getInstance().onDestroy();
	}
	
	@Override
	protected void onResume() {    
		super.onResume();  
		SdkController.getInstance().onResume();
	} 
	
	@Override
	protected void onPause() {
		super.onPause();
		SdkController.getInstance().onPause();
	}
	
	@Override
	public AdvertiserHandler makeAdvertiserHander(){
		// The same singleton that receives lifecycle events is handed out as the advertiser
		// handler.
		return SdkController.getInstance();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {    
		super.onNewIntent(intent);  
		SdkController.getInstance().onNewIntent(intent);
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		SdkController.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
}
