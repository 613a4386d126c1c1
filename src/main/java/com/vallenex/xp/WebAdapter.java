/*
 * Singleton that hosts two in-app browsers on top of one Activity: a WebDlg dialog that opens a
 * URL or a path under a stored resource directory, and an embedded MyWebView inside a full-screen
 * FrameLayout overlay that starts out invisible. InitContext must run first, because every other
 * method uses the Activity, dialog or overlay it creates. Most public methods post their view work
 * with runOnUiThread, so callers need not be on the UI thread. The embedded view's life runs
 * through AttachWebView, SetWebViewPosition, ShowWebView and DismissWebView/removeWebView, which
 * all share the m_MyWebView and m_WebProgress fields.
 */
package com.vallenex.xp;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class WebAdapter {
	/**
	 * Created by the first sharedinstance call; every later call returns the same object.
	 */
	private static WebAdapter s_instance = null;
	private Activity m_mainActivity = null;
	private WebDlg m_WebDlg = null;
	/**
	 * Null after removeWebView until AttachWebView builds a new one; it is public, so callers may
	 * reach it directly.
	 */
	public MyWebView m_MyWebView = null;
	
	/**
	 * Overlay added over the activity content in InitContext; it holds the embedded view and its
	 * bar, and its visibility is what ShowWebView and DismissWebView switch.
	 */
	private FrameLayout   m_webLayout;
	private Context         m_context = null;
	/**
	 * Base directory for openLocalWeb; null until setDestResPath is called.
	 */
	private String strDestResPath;
	/**
	 * Bar laid over the embedded view; it exists only after AttachWebView(true), and removeWebView
	 * clears it.
	 */
	private ProgressBar     m_WebProgress = null; 
	/**
	 * Private, so instances come only from sharedinstance.
	 */
	private WebAdapter()
	{
		
	}
	
	public static WebAdapter sharedinstance()
	{
         if(s_instance == null)
         {
        	 s_instance = new WebAdapter();
         }
         return s_instance;
	}
	
	/**
	 * Builds views and calls addContentView directly instead of posting, so it needs the UI
	 * thread, as in the activity's onCreate; bringToFront keeps the hidden overlay above the other
	 * content views.
	 */
	public void  InitContext(Activity context)
	{
	   m_mainActivity = context;
	   m_WebDlg  = new WebDlg(m_mainActivity);  
	   // Created here so the first AttachWebView reuses it; AttachWebView only builds a new one
	   // after removeWebView has cleared it.
	   m_MyWebView = new MyWebView(m_mainActivity);
	   m_webLayout = new FrameLayout(m_mainActivity);
	   m_webLayout.setVisibility(View.INVISIBLE);
	   
	   m_mainActivity.addContentView(m_webLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT)) ;
	   m_webLayout.bringToFront();
	   
	}

    public  Activity  Getm_mainActivity()
    {
    	return m_mainActivity;
    }
    
    public String GetResPath()
    {
    	return strDestResPath;
    }
    
    public void setDestResPath(String DestResPath)
    {
    	strDestResPath = DestResPath;
    }
    
    /**
     * Goes through openWeb, so an empty URL or a missing InitContext makes it do nothing.
     */
    public void ShowWebDlg(String strUrl,String strTitle)
	{
    	openWeb(strUrl,strTitle);
	}
    
   /**
    * Shows the dialog without loading anything, so it keeps whatever page and title it last had.
    */
   public void showWebDlg()
   {
	   m_mainActivity.runOnUiThread(new Runnable()
	   {
			@Override
			 public void run()
			 {
                if(m_WebDlg != null)
                {
                   m_WebDlg.show();
                }
			 }
	   });
   }
   
   /**
    * With bcenter true the dialog is centred and x, y are ignored; otherwise x, y are offsets from
    * the top-left corner.
    */
   public void SetWebdlgPosition(final int x,final int y,final int width,final int height,final boolean bcenter)
   {
	   m_mainActivity.runOnUiThread(new Runnable()
	   {
			@Override
			 public void run()
			 {
                m_WebDlg.SetWebdlgPosition(x,y,width,height,bcenter);
			 }
	   });
   }
	
	/**
	 * show must come before loadURL because WebDlg looks up its WebView and title view in
	 * onCreate, which runs on the first show. A null URL passes the empty-string check.
	 */
	private void openWeb(final String strUrl,final String strTitle)
	{
		if(m_mainActivity != null && !"".equals(strUrl))
		{
				  m_mainActivity.runOnUiThread(new Runnable()
				  {
					 @Override
					 public void run()
					 {
						   m_WebDlg.show();
						   m_WebDlg.loadURL(strUrl, strTitle);
				
					 }
				  });
		}
	}
	
    public void openLocalWeb(final String strFilePath,final String strTitle)
    {
    	if(m_mainActivity != null && !"".equals(strFilePath))
		{
            final String  strURL = "file:///"+ strDestResPath + "/" + strFilePath;
    		m_mainActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                	 m_WebDlg.show();
                	 m_WebDlg.loadURL(strURL, strTitle);
                }
            }); 
		}
    }
	
	
    /**
     * Rebuilds the view if removeWebView cleared it; a bar is made only when one is asked for and
     * none exists yet, and it is passed to the view so page progress drives it.
     */
    public void AttachWebView(final boolean bisProgressBar)
    {
		  m_mainActivity.runOnUiThread(new Runnable()
		  {
			 @Override
			 public void run()
			 {
				 if(m_MyWebView == null)
				 {
				    m_MyWebView = new MyWebView(m_mainActivity);
				 }
				 
				 if(bisProgressBar)
				 {
					 if(m_WebProgress == null)
					 {
						m_WebProgress = new ProgressBar(m_mainActivity, null,
                            android.R.attr.progressBarStyleHorizontal);
						m_WebProgress.setProgressDrawable(m_mainActivity.getResources().getDrawable(R.drawable.pb_style));
						m_MyWebView.SetProgressBar(m_WebProgress);
					 }
				 }
				 
				 // Removing first lets this run repeatedly, since addView throws if the child
				 // already has a parent; re-adding also puts the view back as a fresh child.
				 int nIndex = m_webLayout.indexOfChild(m_MyWebView);
				 if(nIndex != -1)
				 {
					 m_webLayout.removeView(m_MyWebView); 
				 }
				 m_webLayout.addView(m_MyWebView);
				 
				 // Added after the web view, so the bar is the last child and draws over the page.
				 if(m_WebProgress != null)
				 {
				   nIndex = m_webLayout.indexOfChild(m_WebProgress);
				   if(nIndex  !=  -1)
				   {
					   m_webLayout.removeView(m_WebProgress);
				   }
				   m_webLayout.addView(m_WebProgress);
				 }
				  
			 }
		  });
    	
    }
    
    /**
     * Detaches both views, clears cache, history and form data, destroys the WebView, then drops
     * both references so the next AttachWebView builds new ones; it returns at once if already
     * removed.
     */
    public void removeWebView()
    {
		 
    	 m_mainActivity.runOnUiThread(new Runnable()
		  {
			@Override
			public void run()
			{
				if(m_MyWebView == null)
				{
					return;
				}
				m_webLayout.removeView(m_MyWebView);
				m_webLayout.removeView(m_WebProgress);
				m_MyWebView.clearCache(true);
				m_MyWebView.clearHistory();
				m_MyWebView.clearFormData();
				
				m_MyWebView.destroy();
				if(m_WebProgress != null)
				{
					m_WebProgress.destroyDrawingCache();
				}
				
				m_MyWebView = null;
				
				m_WebProgress = null;
			} 
		 });
    }
    
    /**
     * WebView set up for the overlay: JavaScript on, no zoom, no cache, a fixed user-agent string,
     * links kept in the view, and load progress shown on an optional bar.
     */
    public class MyWebView  extends WebView
    {
		/**
		 * Separate from the adapter's field of the same name; set only through SetProgressBar.
		 */
		private ProgressBar  m_WebProgress = null;
    	public MyWebView(Context context)
    	{
    	   super(context);
    	   initWebView();
    	   
    	}
    	
        public void SetProgressBar(ProgressBar WebProgress)
        {
        	m_WebProgress = WebProgress;
        }
    	
		public  void initWebView()
    	{
    		// 获取WebSettings对象用于配置WebView  
    	    WebSettings webSettings = getSettings();  
    	    // 添加JavaScript支持  
    	    webSettings.setJavaScriptEnabled(true);  
    	  
    	    // 禁止缩放  
    	    webSettings.setSupportZoom(false);  
    	  
    	    // 不以概览模式载入页面  
    	    webSettings.setLoadWithOverviewMode(false);  
    	  
    	    // 设置Web布局  
    	    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
    	  
    	    webSettings.setUseWideViewPort(true);  
    	     
    	  
    	    //设置缩放控件  
    	    webSettings.setBuiltInZoomControls(false);  
    	    // Loads ignore the cache and always fetch from the network.
    	    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  
    	    
    	    // 修改用户代理  
    	    webSettings.setUserAgentString("xpphone-4399-vallenex");  
    	    
    	    // Loads every link in this same view and returns true, so navigation stays inside it.
    	    setWebViewClient(new WebViewClient() {  
    	    	 
    	    	@Override
    	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	    	    view.loadUrl(url); 
    	    	 
    	    	    return true;
    	    	}  
    	    }); 
    	    
    	    setWebChromeClient(new WebChromeClient()
    	    {
    	    	 @Override
    	     	public  void onProgressChanged(WebView view, int newProgress)
    	     	{
     	       		// The bar is made visible on each update and hidden once progress reaches 100,
     	       		// so it shows only while a page loads.
     	       		if(m_WebProgress != null)
     	    		{
     	    			 m_WebProgress.setVisibility(ProgressBar.VISIBLE);
                         m_WebProgress.setProgress(newProgress);
     	    		     m_WebProgress.postInvalidate();
     	    		     if(newProgress == 100)
     	    		     {
     	    		    	 m_WebProgress.setVisibility(ProgressBar.GONE);
     	    		     }
     	    		}
     	    	}
    	    });
    	    
    	}
 
     
    }
    
    /**
     * Needs AttachWebView first, because m_MyWebView is null after removeWebView.
     */
    public void ShowWebView(final String url)
    {
    	 m_mainActivity.runOnUiThread(new Runnable()
    	 {
		    @Override
		    public void run()
		    {
		    	m_webLayout.setVisibility(View.VISIBLE);
		    	m_MyWebView.loadUrl(url);  
		  	}
    	 });
    }
    
    public void ShowWebView()
    {
    	 m_mainActivity.runOnUiThread(new Runnable()
    	 {
		    @Override
		    public void run()
		    {
		    	m_webLayout.setVisibility(View.VISIBLE);
		  	}
    	 });
    }

    /**
     * Hides the overlay, then calls removeWebView, which posts one more task, so the view is
     * destroyed on a later pass of the UI loop.
     */
    public void DismissWebView()
    {
    	 m_mainActivity.runOnUiThread(new Runnable()
    	 {
		    @Override
		    public void run()
		    {
		    	m_webLayout.setVisibility(View.INVISIBLE);
		    	removeWebView();
		  	}
    	 });
    }
    
    /**
     * The view must already be in the FrameLayout, because its layout params are cast to
     * FrameLayout.LayoutParams. The bar sits in a 10-pixel strip just above the page: x=20, y=100,
     * width=300 give the bar margins 20 and 90, width 300 and height 10.
     */
    public void SetWebViewPosition(final int x,final int y,final int width, final int height)
    {
    	 m_mainActivity.runOnUiThread(new Runnable()
    	 {
		    @Override
		    public void run()
		    {
	    	    FrameLayout.LayoutParams wblinearParams = (FrameLayout.LayoutParams) m_MyWebView.getLayoutParams();
	    	    wblinearParams.leftMargin = x ;   
	    	    wblinearParams.topMargin  = y ;   
	    	    wblinearParams.width = width; 
	    	    wblinearParams.height = height;
	    	    wblinearParams.gravity = Gravity.NO_GRAVITY;
	    	    m_MyWebView.setLayoutParams(wblinearParams);
	    	    
	    	    if(m_WebProgress != null)
	    	    {
	    	    	 FrameLayout.LayoutParams pblinearParams = (FrameLayout.LayoutParams) m_WebProgress.getLayoutParams();
	    	    	 pblinearParams.leftMargin = x ;   
	    	    	 pblinearParams.topMargin  = y - 10;   
	    	    	 pblinearParams.width = width; 
	    	    	 pblinearParams.height = 10;
	    	    	 pblinearParams.gravity = Gravity.NO_GRAVITY;
	    	    	 m_WebProgress.setLayoutParams(pblinearParams);
	    	    }
	    	    
		    }
    	 });
    }

    
    /**
     * Calls the WebView on the caller's thread instead of posting; it does nothing when there is
     * no view or no history.
     */
    public void GoBack()
    {
    	if(m_MyWebView != null && m_MyWebView.canGoBack())
    	{
    		m_MyWebView.goBack();
    	}
    }
    
    /**
     * Only stores the event ID and both parameters in the fields below and returns 0; WebDlg calls
     * it with 0, 0, 0 when it closes.
     */
    public int  WebEvent2JniCall(int nEventID,int wParam,int lParam)
    {
    	mnEventID = nEventID;
    	mwParam  = wParam;
    	mlParam = lParam;
    	return 0;
    }
    
    
    /**
     * Implemented in native code.
     */
    public static native int WebEvent(int nEventID,int wParam,int lParam); 
    
    private int mnEventID;
	private int mwParam;
	private int mlParam;
}
