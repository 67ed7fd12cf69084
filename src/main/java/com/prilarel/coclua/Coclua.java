/*
 * A Cocos2d-x activity that also acts as a static bridge Lua code calls for dialogs, URLs, device
 * facts, network state, downloads and exiting the app. onCreate stores the running instance in the
 * static context field, which most static helpers dereference, so those helpers must not run
 * before it. Work that touches views is posted to the UI thread, and Lua callbacks, passed as
 * integer handles, are invoked back on the GL thread through CCLuaJavaBridge and then released.
 * init builds a frame layout stacking the movie player, the text field and the GL view, and reinit
 * shows that layout again after the renderer is reset.
 */
package com.prilarel.coclua;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.OpenUDID.OpenUDID_manager;
import org.cocos2dx.lib.CCLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class Coclua extends Cocos2dxActivity{
	/**
	 * Set to the most recently created instance at the end of onCreate; it is null before that, so
	 * static helpers that use it fail with a NullPointerException if called earlier.
	 */
	static public Coclua context;
	/**
	 * These four are filled from the package manager in onCreate; if that lookup throws, the
	 * defaults here (empty strings, icon id -1) remain.
	 */
	static public String versionName = "";
	static public String packageId = "";
	static public String appName = "";
	static public int appIconId = -1;

	/**
	 * Activities registered through addActivity and finished together by finishAll; the list is
	 * not synchronized, and finishActivities and exit reach it only from the UI thread.
	 */
	private static LinkedList<Activity> activities = new LinkedList<Activity>();
	
	public static void addActivity(Activity activity) {
		activities.add(activity);
	}
	
	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}
	
	/**
	 * Finishing an activity does not remove its entry, so clear empties the list afterwards; a
	 * later removeActivity from onDestroy then finds nothing, and a second call finishes nothing.
	 */
	private static void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
	
	public static void finishActivities() {
		context.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				finishAll();
			}
		});
	}
	
	/**
	 * After the activities are finished, both killProcess on the own pid and System.exit(0) are
	 * issued so the process ends rather than just its screens.
	 */
	public static void exit() {
		context.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				finishAll();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
	}
	
	/**
	 * The OpenUDID manager is synced with the activity only if it is not yet initialised (init
	 * also syncs it), then the identifier is logged and returned.
	 */
	static public String getOpenUDID () {
		if( false == OpenUDID_manager.isInitialized() ) {
			OpenUDID_manager.sync(context);
		}
		String openUDID = OpenUDID_manager.getOpenUDID();
		android.util.Log.d( "Coclua", "openUDID :: " + openUDID );
		return openUDID;
	}
	
	static public boolean isEmulator() {
		return isAndroidEmulator();
	}
	
	/**
	 * Joins the arguments with "||", and decodeStrings reverses it: ("a", "b") becomes "a||b" and
	 * splits back into two items. An argument that itself contains "||" comes back as extra
	 * pieces, and an empty string decodes to an empty array.
	 */
	static public String encodeStrings( String ... strings ) {
		return android.text.TextUtils.join( "||", strings );
	}
	
	static public String[] decodeStrings ( String string ) {
		// the separator is a regex, so the pipes must be escaped
		return TextUtils.split( string, "\\|\\|" );
	}

	/**
	 * Opens the URL in whichever app handles ACTION_VIEW for it; startActivity throws
	 * ActivityNotFoundException if no app matches.
	 */
	static public void openUrl(final String url) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * One-button alert: pressing the button dismisses it, calls the Lua handle onComplete with an
	 * empty string on the GL thread, and then releases that handle so it is used only once.
	 */
	static public void showMessageBox(

			final String title, 
			final String message, 
			final String button, 
			final int onComplete,
			final boolean cancelable
	) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle(title).setMessage(message)
					.setNegativeButton( button, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
							context.runOnGLThread(new Runnable() {
								@Override
								public void run() {
						            CCLuaJavaBridge.callLuaFunctionWithString( onComplete, "" );
						            CCLuaJavaBridge.releaseLuaFunction(onComplete );
								}
							});
						}
					}).setCancelable( cancelable )
					.create().show();
			}
		});
	}

	/**
	 * Two-button dialog in which ok is the positive button and cancel the negative one. Whichever
	 * is pressed, only its own Lua handle is called, but both handles are released, because the
	 * other button can no longer fire once the dialog is dismissed.
	 */
	public static void showDialog(
			
			final String title, 
			final String message, 
			final String ok, 
			final String cancel,
			final int onOk,
			final int onCancel,
			final boolean cancelable
	) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle(title).setMessage(message)
						.setNegativeButton( cancel, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								context.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										CCLuaJavaBridge.callLuaFunctionWithString( onCancel, "" );
										CCLuaJavaBridge.releaseLuaFunction(onCancel );
										CCLuaJavaBridge.releaseLuaFunction(onOk );
									}
								});
							}
						}).setPositiveButton( ok, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								context.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										CCLuaJavaBridge.callLuaFunctionWithString( onOk, "" );
										CCLuaJavaBridge.releaseLuaFunction(onCancel );
										CCLuaJavaBridge.releaseLuaFunction(onOk );
									}
								});
							}
						}).setCancelable(cancelable)
						.create().show();
			}
		});
	}
	
	/**
	 * True only when an active network exists and reports itself connected; getActiveNetworkInfo
	 * returns null when there is no network.
	 */
	static public boolean isInternetConnectionAvailable() {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
	
	/**
	 * Checks the Wi-Fi network in particular, whether or not it is the active network.
	 */
	static public boolean isLocalWifiAvailable() {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Uses the stock downloads UI activity resolving as the sign that DownloadManager is usable.
	 * API levels below 9, where DownloadManager does not exist, and any exception both give false.
	 */
	private static boolean isDownloadManagerAvailable() {
	    try {
	        if (Build.VERSION.SDK_INT < 9) {
	            return false;
	        }
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
	        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 
	                PackageManager.MATCH_DEFAULT_ONLY);
	        return list.size() > 0;
	    } catch (Exception e) {
	        return false;
	    }
	}

	/**
	 * Queues the URL with the system DownloadManager into the public Downloads directory under
	 * filename, and when that exact download finishes successfully, opens it with installApk.
	 * onRequestSuccess fires as soon as the request is enqueued, not on completion. If
	 * DownloadManager is unavailable, the method returns without calling it.
	 */
	static public void downloadFile(final String url, final String filename, final String title, final String desc, final int onRequestSuccess) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				android.util.Log.d( "Coclua", "downloadFile" );
				if( false == isDownloadManagerAvailable() ) {
					android.util.Log.d( "Coclua", "DownloadManager is not available" );
					return;
				}
				
				android.util.Log.d( "Coclua", "Trying to download from " + url );
	
			    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			    request.setDescription(desc);
			    request.setTitle(title);
			    // Media scanning and the completion notification need API 11 (HONEYCOMB), so older
			    // devices skip both.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        request.allowScanningByMediaScanner();
			        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			    }
			    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
	
			    // get download service and enqueue file
			    final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			    final long enqueue = manager.enqueue(request);
	
			    // One receiver per request, registered on the activity; completion broadcasts for
			    // other downloads also arrive here, so it acts only when the id matches enqueue,
			    // and then unregisters itself.
			    BroadcastReceiver receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {						
						android.util.Log.d( "Coclua", "Received download complete: " + url );
						String action = intent.getAction();
						if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
							long downloadId = intent.getLongExtra( DownloadManager.EXTRA_DOWNLOAD_ID, 0);
							if (downloadId != enqueue) {
								return;
							}
							context.unregisterReceiver(this);
							DownloadManager.Query query = new DownloadManager.Query();
							query.setFilterById(enqueue);
							Cursor cursor = manager.query(query);
							// Installation starts only when the row's status is STATUS_SUCCESSFUL;
							// other outcomes are dropped once the receiver is gone. getPath strips
							// the scheme from the local URI to give the filesystem path installApk
							// expects.
							if (cursor.moveToFirst()) {
								int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
								if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
									String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
									android.util.Log.d( "Coclua", "download complete enqueue=" + enqueue + " downloadId=" + downloadId + " uri=" + uriString );
									installApk( Uri.parse(uriString).getPath() );
								}
							}
							cursor.close();
						}
					}
				}; 
			    
			    context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	
				// Reported right after enqueueing, while the download may still be in progress.
				context.runOnGLThread(new Runnable() {
					@Override
					public void run() {
			            CCLuaJavaBridge.callLuaFunctionWithString(onRequestSuccess, "");
			            CCLuaJavaBridge.releaseLuaFunction(onRequestSuccess);
					}
				});
			}
		});
    }

	/**
	 * Synchronous download to filePath that returns false on a non-200 final status, too many
	 * redirects or any exception. It blocks on the network, so asyncDownloadFile runs it on a
	 * background thread.
	 */
	static public boolean downloadFileHttp(String urlPath, String filePath) {
		return downloadFileHttp_(urlPath, filePath, 0 );
	}
	
	/**
	 * redirect counts the hops already taken. A 301 or 302 with a Location header recurses with
	 * redirect + 1 until redirect exceeds 5: depths 0 to 5 pass the check, so at most six
	 * redirects are followed, and a seventh returns false.
	 */
	static private boolean downloadFileHttp_(String urlPath, String filePath, int redirect) {
		try {
            URL url = new URL(urlPath);
            HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();
            // Automatic following does not cross between http and https, so such 301 and 302
            // responses still reach the manual handling below.
            urlCon.setInstanceFollowRedirects(true);
			urlCon.connect();
            if ( urlCon.getResponseCode() != HttpURLConnection.HTTP_OK) {
            	android.util.Log.d("Coclua", "downloadFileHttp, Server returned HTTP " + urlCon.getResponseCode() + " " + urlCon.getResponseMessage() );
            	if( urlCon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || urlCon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP ) {
                	String location = urlCon.getHeaderField("Location");
					if( location == null || location.length() == 0 ) {
						return false;
					}
                	if( redirect > 5 ) {
                		android.util.Log.e("Coclua", "downloadFileHttp, redirect=" + redirect );
                		return false;
                	}
            		android.util.Log.d("Coclua", "downloadFileHttp, redirect to " + location );
					return downloadFileHttp_(location, filePath, redirect + 1 );
				} else {
					return false;
				}
            } 
        
         
            // getContentLength returns -1 when the server sends no length; here it only feeds the
            // progress log.
            int fileLength = urlCon.getContentLength();
            android.util.Log.d("Coclua", "downloadFileHttp, Length of file: " + fileLength );
            
            InputStream is = new BufferedInputStream(url.openStream());
    		OutputStream fos = new FileOutputStream(filePath);
    		
    		byte[] data = new byte[4096];
    		long total = 0;
    		int count;
    		// Copies in 4096-byte chunks and logs the cumulative percentage: for example, 8192
    		// bytes read of 16384 logs 50.
    		while( (count = is.read(data)) != -1 ) {
    			total += count;
    			android.util.Log.d("Coclua", "downloading file, " + (int)((total*100)/fileLength)
    					);
    			fos.write( data, 0, count );
    		}
    		fos.flush();
    		fos.close();
    		is.close();
            
		} catch ( Exception e ) {
			android.util.Log.e( "Coclua", "download file(" + filePath + "), from url[" + urlPath + "], failed: " + e.getLocalizedMessage());
			return false;
		}
        
        return true;
	}
	
	/**
	 * Runs downloadFileHttp on an AsyncTask started from the UI thread. onPostExecute runs on the
	 * UI thread, so the result is re-posted to the GL thread and passed to Lua as the string
	 * "true" or "false". A handle of 0 or less means no callback, and nothing is released.
	 */
	static public void asyncDownloadFile(final String url, final String filename, final int onComplete ) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				android.util.Log.d( "Coclua", "downloadFile " + url + " " + filename + " " + onComplete );
				new android.os.AsyncTask<String,Integer,Boolean>() {
					@Override
					protected Boolean doInBackground(String... params) {
						return downloadFileHttp( params[0], params[1] );
					}
					
					@Override
					protected void onPostExecute(final Boolean result) {
						context.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								if( onComplete > 0 ) {
						            CCLuaJavaBridge.callLuaFunctionWithString( onComplete, "" + result );
						            CCLuaJavaBridge.releaseLuaFunction(onComplete );
								}
							}
						});
					}
				}.execute( url, filename  );
			}
		});
	}
	
    /**
     * Asks the package installer to open the file through a file URI with the APK MIME type.
     */
    static public void installApk(final String path) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				android.util.Log.d( "Coclua", "installApk path=" + path );
				File file = new File(path);
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
	    		context.startActivity(intent);
			}
		});
	}
	
	
	static public String getModel() {
		return android.os.Build.MODEL;
	}
	
	static public String getProduct() {
		return android.os.Build.PRODUCT;
	}
	
	/**
	 * Returns the class name of the top activity of the most recent task; getRunningTasks(1)
	 * limits the list to one entry, and get(0) relies on it not being empty.
	 */
	static public String getCurrentActivityName() {
		ActivityManager manager = (ActivityManager)context.getSystemService(android.app.Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
		ActivityManager.RunningTaskInfo cf = runningTaskInfo.get(0);
		
		final String name = cf.topActivity.getClassName();
		android.util.Log.d( "Coclua", "CURRENT Activity :: " + name);
		return name;
	}
	
	/**
	 * Delegates to makeAdvertiserHander on the current instance, which returns null unless a
	 * subclass overrides it.
	 */
	static public AdvertiserHandler getAdvertiserHandler() {
		return context.makeAdvertiserHander();
	}
	
	/**
	 * Reads the version, package id, icon and label into the static fields, registers this
	 * activity, points PollingUtils at it, and keeps the screen on. It publishes this instance as
	 * context only at the very end.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		android.util.Log.d( "Coclua", "onCreate: " + this.getClass().getCanonicalName() );
		
		if(detectOpenGLES20()) {
			android.util.Log.d( "Coclua", "support OpenGLES20" );
        } else {
        	android.util.Log.w( "Coclua", "doesn't support OpenGLES20!" );
        }
		
		try {
			PackageManager packageManager = this.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(
					this.getPackageName(), 0);
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
			packageId = packageInfo.packageName;
			appIconId = appInfo.icon;
			appName = packageManager.getApplicationLabel(appInfo).toString();
		} catch (Exception e) {
			// A failed lookup is only logged, leaving the static fields at their earlier values.
			android.util.Log.w( "Coclua", e.getMessage() );
		}
		
		addActivity(this);

		android.util.Log.d( "Coclua", "=============================Start polling service...=========================" );
		
		PollingUtils.context = this;
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		// Assigned last, so static helpers called during super.onCreate still see the previous
		// value, which is null on first launch.
		context = this;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		android.util.Log.d( "Coclua", "onDestroy" );
		// Only unregisters this activity from the list; context keeps pointing at this instance.
		removeActivity(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		android.util.Log.d( "Coclua", "onStart" );
	}

	@Override  
	protected void onRestart() {
		super.onRestart();
		android.util.Log.d( "Coclua", "onRestart" );
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		android.util.Log.d( "Coclua", "onStop" );
	}

	@Override
	protected void onResume() {
		super.onResume();
		android.util.Log.d( "Coclua", "onResume" );
	}

	@Override
	protected void onPause() {
		super.onPause();
		android.util.Log.d( "Coclua", "onPause" );
		// Movie playback stops whenever the activity leaves the foreground.
		MoviePlayer.stop();
	}

	/**
	 * Overridden without calling super, so the back key never finishes the activity here;
	 * LuaGLSurfaceView passes it to Lua instead.
	 */
	public void onBackPressed() {
		// do nothing
	}
	
    public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    android.util.Log.d( "Coclua", "onConfigurationChanged" );
	}
	
	/**
	 * Supplies the Lua-aware surface view and keeps it in glSurfaceView for getGLSurfaceView; init
	 * stores the same object in mGLSurfaceView.
	 */
	public Cocos2dxGLSurfaceView onCreateView() {
		glSurfaceView = new LuaGLSurfaceView(this);
		return glSurfaceView;
	}

	/**
	 * Builds the content as a full-screen FrameLayout holding, from bottom to top, the hidden
	 * movie player, the text field and the GL surface, after syncing OpenUDID.
	 */
	@Override
	public void init() {
		android.util.Log.d( "Coclua", "init frame layout" );
		
    	OpenUDID_manager.sync(this);
    	
        // FrameLayout
        ViewGroup.LayoutParams framelayout_params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                       ViewGroup.LayoutParams.FILL_PARENT);
        mFramelayout = new FrameLayout(this);
        mFramelayout.setLayoutParams(framelayout_params);

        // MoviePlayer layout
        ViewGroup.LayoutParams movieplayer_layout_params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                       ViewGroup.LayoutParams.FILL_PARENT);
        
        mMoviePlayer = MoviePlayer.getInstance( this );
        // The movie player is a shared instance that may still be attached to an earlier layout,
        // and a view that has a parent cannot be added again, so it is detached first.
        ViewParent vp = mMoviePlayer.getParent();
        if (vp != null && vp instanceof ViewGroup) {
            ((ViewGroup)vp).removeView(mMoviePlayer);
        }
        
        mMoviePlayer.setLayoutParams(movieplayer_layout_params);

        mMoviePlayer.setVisibility(View.INVISIBLE);
        mFramelayout.addView(mMoviePlayer);
        
        ViewGroup.LayoutParams edittext_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                                                             ViewGroup.LayoutParams.WRAP_CONTENT);
        mEditText = new Cocos2dxEditText(this);
        mEditText.setLayoutParams(edittext_params);
        mFramelayout.addView(mEditText);

        // Cocos2dxGLSurfaceView
        mGLSurfaceView = onCreateView();
        mFramelayout.addView(mGLSurfaceView);

        // Emulators get an RGBA8888 config and devices RGB565 with no alpha; both ask for 8-bit
        // depth and stencil.
        if (isAndroidEmulator()) 
           mGLSurfaceView.setEGLConfigChooser(8 , 8, 8, 8, 8, 8);
        else        
           mGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 8, 8);

        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        mGLSurfaceView.setCocos2dxEditText(mEditText);
        
        mGLSurfaceView.getHolder().setKeepScreenOn( true );

        // Set framelayout as the content view
        setContentView(mFramelayout);
	}
	
	/**
	 * True when the device reports GLES 2.0 or later (0x20000 is major 2, minor 0) or when the
	 * build fingerprint starts with "generic"; onCreate only logs the result.
	 */
	private boolean detectOpenGLES20() {
		ActivityManager am =
		    (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return (info.reqGlEsVersion >= 0x20000)
		    || android.os.Build.FINGERPRINT.startsWith("generic");
    }
	
	/**
	 * Resets the renderer, attaches the layout built in init again, and gives the GL view focus;
	 * mFramelayout is null until init has run.
	 */
	public void reinit() {
		Cocos2dxRenderer.reinit();		
		setContentView(mFramelayout);
		mGLSurfaceView.requestFocus();
	}
	
	private LuaGLSurfaceView glSurfaceView = null;
	private Cocos2dxEditText mEditText = null;
    private FrameLayout mFramelayout = null;
    private MoviePlayer mMoviePlayer = null;
	public LuaGLSurfaceView getGLSurfaceView() {
		return glSurfaceView;
	}
    /**
     * Only the GL view and the text field change visibility here; the movie player's visibility is
     * left alone.
     */
    public void hideViews() {
    	mGLSurfaceView.setVisibility(View.INVISIBLE);
    	mEditText.setVisibility(View.INVISIBLE);
    }
    
    public void showViews() {
    	mGLSurfaceView.setVisibility(View.VISIBLE);
    	mEditText.setVisibility(View.VISIBLE);
    }
    
    /**
     * Returning null disables tracking: LuaAdertiser skips the call when no handler is present.
     */
    public AdvertiserHandler makeAdvertiserHander() {
    	return null;
    }

	static {
		// Loads the native coclua library when the class is first initialised, before any instance
		// exists.
		android.util.Log.d( "Coclua", "static init" );
		System.loadLibrary( "coclua" );
	}
}
