/*
 * Main game activity on top of Cocos2dxActivity: it loads two native libraries, links the app's
 * helper singletons to itself in onCreate, shows a quit-only dialog when there is no network, and
 * keeps the screen on. It also plays full-screen videos for native code: playVideo posts
 * _playVideo to the UI thread, which adds a video view to the window's decor view; on completion
 * or error the view is removed and native videoFinished is called. onPause and onResume save and
 * restore the playback position.
 */
package com.vallenex.xp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;

public class xp extends Cocos2dxActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	/**
	 * Set in onCreate; the static helpers go through it, so they need the activity to exist first.
	 */
	private static xp xpInstance = null;
	/**
	 * True between onResume and onPause.
	 */
	public static boolean isForeground = false;
	 /**
	  * Window decor view; videos are added here so they cover the whole window.
	  */
	 ViewGroup group;
	 
	 static {
		 // Loaded when the class initialises, before onCreate, so the native methods declared here
		 // can resolve.
		 System.loadLibrary("xp");
		 System.loadLibrary("jpush164");
	 }
	 
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Set before the helpers below are initialised, so they can reach the activity through
        // sharedInstance.
        xpInstance = this;   

        ConnectionDetector.sharedInstance().UseConnectionDetector(this);
		if(ConnectionDetector.sharedInstance().isConnectingToInternet() == false)
		{
		    setNetworkMethod(this);
		}
        
		Mydumpcatch.sharedInstance().SetmainActivity(this);
		UpdateCheck.sharedInstance().SetContext(this);
		WebAdapter.sharedinstance().InitContext(this);
		OperateSdk.shareInstance().init(this);
        Push.sharedInstance().init(this);
        CrashHandler catchHandler = CrashHandler.getInstance();
		catchHandler.init(getApplicationContext());
		AppProcessMgr.getInstance().init(this);
		
		group = (ViewGroup)getWindow().getDecorView();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON , WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    public static xp sharedInstance()
    {
    	 return xpInstance;
    }
    
    public static native void exitGame();
    
	public MyVideoView videoview=null;
	
	/**
	 * Set as soon as playVideo is called, before the view exists on the UI thread, so
	 * isVideoPlaying already reports true; cleared on completion or error.
	 */
	public static boolean preparePlayingVideo = false ;
	
	/**
	 * Playback position in milliseconds, saved in onPause.
	 */
	private int videoPosition = 0;
	
	@Override
	public boolean onError(MediaPlayer player, int what, int extra)
	{
		Toast.makeText(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
		preparePlayingVideo = false;
		// Ends the video as a completion does, so native code goes on.
		onCompletion(player);
		return true;
	}
	
	public static native void videoFinished();

	@Override
	public void onCompletion(MediaPlayer mp) {
		System.out.println("onCompletion");               
		
		if(videoview!=null)
		{
			videoview.seekTo(0);
			videoview.stopPlayback();
		}		
		group.removeView(videoview);	
		videoview=null;
		preparePlayingVideo = false;	
        videoFinished();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first Back event of a press starts the exit flow, not auto-repeats; the event
		// still goes on to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK &&event.getRepeatCount()==0)
        {
        	OperateSdk.shareInstance().exitGame();
        } 
		return super.onKeyDown(keyCode, event);
	}
	
	
	public void _playVideo(String file,boolean notSkip){
		videoview=new MyVideoView(this);
		videoview.notSkip = notSkip;
		group.addView(videoview);
		videoview.setOnCompletionListener(this);	
		videoview.setOnErrorListener(this);
		if(file.startsWith("/"))
		{
			videoview.setVideoPath(file);
		}
		else
		{
			// 按资源名查找打包在应用内的视频
			int index=file.indexOf(".");
			String res_path = file.substring(0,index);
			Resources resources = this.getResources();
			res_path = this.getPackageName() + ":" + res_path;
			int resId = resources.getIdentifier(res_path, "raw", null);
			res_path = "android.resource://" + this.getPackageName() + "/" + resId;
			videoview.setVideoPath(res_path);
		}
		
		videoview.start();
		videoview.requestFocus();
		// Draws the video surface above the window's other surfaces.
		videoview.setZOrderOnTop(true);
	}
	
	/**
	 * Can be called off the UI thread: the pending flag is set at once and the view is built later
	 * on the UI thread.
	 */
	public static void playVideo(final String file, final boolean notSkip) {
		preparePlayingVideo = true;
		sharedInstance().runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	sharedInstance()._playVideo(file, notSkip);
            }
		});
	}
	
	/**
	 * True while a video is pending or the view reports playing; false when there is no view.
	 */
	public static boolean isVideoPlaying() {
		if (preparePlayingVideo)
		{
			return true;
		}
		else
		{
			return (sharedInstance().videoview != null ? sharedInstance().videoview.isPlaying() : false);
		}
	}
	
	/**
	 * The four strings are looked up by resource name at runtime; the dialog's only button kills
	 * this process and calls System.exit.
	 */
	public static void setNetworkMethod(Context context){
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		String strOk = context.getString(resources.getIdentifier("ok", "string", packageName));
		String strSetNetwork = context.getString(resources.getIdentifier("netset", "string", packageName));
		String strTitle = context.getString(resources.getIdentifier("nettitle", "string", packageName));
		String strMessage = context.getString(resources.getIdentifier("netmessage", "string", packageName));
		
		// 创建对话框创建器  
        AlertDialog.Builder builder = new AlertDialog.Builder(context);  
        // 设置对话框的标题、内容和图标  
        builder.setTitle(strTitle).setMessage(strMessage)
        .setIcon(R.drawable.icon)
        .setNegativeButton(strOk, new DialogInterface.OnClickListener() {
        	
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
	           // 获取当前进程的Pid并结束进程  
	           int id = android.os.Process.myPid();  

	           android.os.Process.killProcess(id);  
	           System.exit(1); 	        		
        	}
        })
        .show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		Push.sharedInstance().onResume();
		// Restarts a video that onPause paused.
		if(sharedInstance().videoview!=null )
		{
		 sharedInstance().videoview.start();
		 // Resumes playback where onPause left it.
		 sharedInstance().videoview.seekTo(videoPosition);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		Push.sharedInstance().onPause();
		if(sharedInstance().videoview!=null)
		{
		 videoPosition = sharedInstance().videoview.getCurrentPosition();
		 sharedInstance().videoview.pause();
		}
	}
	
	@Override
	protected void onDestroy() {
		// SDK cleanup runs before the base class tears the activity down.
		OperateSdk.shareInstance().finalize();
		super.onDestroy();
	}
	
}
