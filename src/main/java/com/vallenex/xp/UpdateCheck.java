/*
 * Hands an APK download to a separate download service and then ends the app. DownLoadApk starts
 * and binds that service with the URL. Once connected, the ServiceConnection asks the services
 * interface whether a download is already running. If none is, it starts the download with the
 * stored URL, finishes the activity and kills its own process. If one is, it shows a dialog that
 * only its button can close, and that button also ends the app.
 */
package com.vallenex.xp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

class UpdateCheck {
	
	/**
	 * Written in DownLoadApk before binding and read in onServiceConnected; this is how the URL
	 * reaches the DownLoad call.
	 */
	private String mstrUrl;
	public static UpdateCheck sharedInstance(){
		if(mUpdateCheck == null)
		{
			mUpdateCheck = new UpdateCheck();
			
		}
		return mUpdateCheck;
	}

	private static UpdateCheck mUpdateCheck = null;
	
    private Activity mactivity;
	
	private Context  mcontext;
	
	/**
	 * Must be called before DownLoadApk. The context is cast to Activity, so a non-Activity
	 * context throws ClassCastException here.
	 */
	public void SetContext(Context context){
		mcontext = context;
		mactivity = (Activity)mcontext;
	}
	
	public void DownLoadApk(String strUrl){
		
		  final String url = strUrl;
		  mactivity.runOnUiThread(new Runnable(){  
	            @Override  
	            public void run() { 
	            	// Resolved by action name, limited to this app's package by setPackage.
	            	Intent intent = new Intent("com.xp.DownLoadService");  
	            	intent.setPackage(mcontext.getPackageName());
	        	   Bundle bundle = new Bundle();
	        	   bundle.putString("url", url);  
	        	   intent.putExtras(bundle);

	        	   mstrUrl = url;
	        	   // The service is both started and bound: the binding serves the status query,
	        	   // and the start keeps it alive apart from the binding.
	        	   mcontext.startService(intent);
	        	   mcontext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	              
	            }  
	          });
	}
	
   private ServiceConnection conn = new ServiceConnection() {  
		  
       public void onServiceConnected(ComponentName name,IBinder service) {  
           // 获取远程提供的服务对象  
           services mService = services.Stub.asInterface(service);  
           try {  
           //判断是否在下载
        	   boolean bDownloading = mService.isServicesDownloading();
        	   if(!bDownloading)
        	   {
        		   String str="Client process id=";
        		   str=str+String.valueOf(android.os.Process.myPid());
        		   Log.i("Mylog",str);
        		   mService.DownLoad(mstrUrl);
        		   // Nothing after this line runs in this branch, because the activity is finished
        		   // and the process is killed.
        		   mactivity.finish();
        		   android.os.Process.killProcess(android.os.Process.myPid());
        	   }
        	   else
        	   {
        		
                mactivity.runOnUiThread(new Runnable() {  
      			  @Override  
      			  public void run() {  
      	          
      	        final Dialog alertDialog =  
      	        new AlertDialog.Builder(mactivity).  
      	        setTitle("\ufffd\ufffd\ufffd\u0578\ufffd\ufffd\ufffd").  
      	        setMessage("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd\u06b8\ufffd\ufffd\ufffd.....").  
      	        setIcon(R.drawable.icon).  
      	        setPositiveButton("\u0237\ufffd\ufffd",  
      	            new android.content.DialogInterface.OnClickListener() {
      	                public void onClick(  
      	                        DialogInterface dialog,int which) {                          	
      	                	 mactivity.finish();
                   		    android.os.Process.killProcess(android.os.Process.myPid());
      	                	dialog.cancel();     	                  
      	                }})  
      	            .create();
   	
                 // The dialog ignores touches outside it, and the key listener below consumes
                 // keys, so only the positive button closes it.
                 alertDialog.setCanceledOnTouchOutside(false);
                 
                 // 屏蔽返回键，对话框不可关闭
                 alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                     @Override
                     public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                         // Both branches return true, so every key event is consumed, not only the
                         // first back press.
                         if (keyCode == KeyEvent.KEYCODE_BACK 
                                 && event.getRepeatCount() == 0) {
                        	
                             return true;
                         }
                         return true;
                     }
                 });
      	        alertDialog.show();}
      		  });
        		   }
           } catch (RemoteException e) {  
               // After a RemoteException, neither the download nor the dialog happens.
               e.printStackTrace();  
           }  
       }  
  
       public void onServiceDisconnected(ComponentName name) {  
  
       }  
   };

   /**
    * Binds by explicit class instead of by action, and without starting the service.
    */
   private void bindService() {  
	   Intent intent = new Intent(mcontext,DownLoadService.class); 
	   mcontext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
   }
     
   /**
    * Unbinds conn; Android throws IllegalArgumentException if it is not currently bound.
    */
   private void unBind() {
	  
	    mcontext.unbindService(conn); 

   } 
 
}
