/*
 * Dialog that shows a web page with a title, back and exit buttons and a load-progress bar, built
 * from a layout resource. Its views are looked up in onCreate, which runs on the first show, so
 * loadURL works only after show. Closing through the exit button or the Back key dismisses it and
 * reports the close to WebAdapter with WebEvent2JniCall(0, 0, 0); SetWebdlgPosition places and
 * sizes the window.
 */
package com.vallenex.xp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebDlg extends Dialog {
	private WebView m_wvBrowser = null;  
	private ImageButton m_btnExit = null;
	private ImageButton m_btnBack = null;
	private TextView    m_txtTitle = null;
	private ProgressBar m_WebProgress;
	
	 
	/**
	 * Window attributes from the most recent SetWebdlgPosition call.
	 */
	private android.view.WindowManager.LayoutParams layoutParams;
	/**
	 * The context must be an Activity, because it is cast to set the owner; theme 0 uses the
	 * default dialog theme.
	 */
	public WebDlg(Context context,int theme) {
		super(context, theme);
		this.setOwnerActivity((Activity) context);
	}
	
	public WebDlg(Context context) {
		this(context,0);
	}
	
	/**
	 * Centred mode sets x and y to 0 so no leftover offset moves the dialog off centre; otherwise
	 * gravity is top-left and x, y are offsets from that corner. Width and height go straight into
	 * the window attributes.
	 */
	public void SetWebdlgPosition(int x,int y,int width,int height,boolean  bcenter)
	{
		Window dialogWindow = this.getWindow();                              
        layoutParams = dialogWindow.getAttributes();         
        if(bcenter)
        {
           layoutParams.x = 0;                                   
           layoutParams.y = 0;     
           dialogWindow.setGravity(Gravity.CENTER);
        }
        else
        {
          dialogWindow.setGravity(Gravity.LEFT|Gravity.TOP);
          layoutParams.x = x;                                   
          layoutParams.y = y;                                    
        }
        layoutParams.width = width;
        layoutParams.height = height;
        
        
        dialogWindow.setAttributes(layoutParams); 
	}
	
	/**
	 * Rounds to the nearest pixel: 10 dp at density 1.5 gives 10*1.5+0.5 = 15.5, which truncates
	 * to 15.
	 */
	public static int dip2px(Context context, float dpValue) {       
        final float scale = context.getResources().getDisplayMetrics().density;       
        return (int) (dpValue * scale + 0.5f);       
	} 


	/**
	 * Inverse of dip2px: 15 px at density 1.5 gives 15/1.5+0.5 = 10.5, which truncates to 10.
	 */
	public static int px2dip(Context context, float pxValue) {       
        final float scale = context.getResources().getDisplayMetrics().density;       
        return (int) (pxValue / scale + 0.5f);       
	} 
	
	private WindowManager getWindowManager() {
		return null;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.webdlg);
		m_wvBrowser = (WebView)findViewById(R.id.wv_browser);
		m_WebProgress = (ProgressBar)findViewById(R.id.pb_Web);
		m_btnExit = (ImageButton)findViewById(R.id.btn_exit);
		m_btnBack = (ImageButton)findViewById(R.id.btn_back);

		m_txtTitle = (TextView)findViewById(R.id.tv_Title);

		initDlg();
	}
	
	/**
	 * Runs from onCreate after the views exist. A touch outside dismisses the dialog without going
	 * through release, so no event is recorded then.
	 */
	public void initDlg()
	{
		setCanceledOnTouchOutside(true);
		// 获取WebSettings对象用于配置WebView  
	    WebSettings webSettings = m_wvBrowser.getSettings();  
	    // 添加JavaScript支持  
	    webSettings.setJavaScriptEnabled(true);  
	  
	    // 禁止缩放  
	    webSettings.setSupportZoom(false);  
	  
	    // 以概览模式载入页面  
	    webSettings.setLoadWithOverviewMode(true);  
	  
	    // 设置Web布局  
	    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  
	  
	    webSettings.setUseWideViewPort(true);  
	     
	  
	    //设置缩放控件  
	    webSettings.setBuiltInZoomControls(false);  
	    // Normal caching, unlike the embedded web view in WebAdapter, which skips the cache.
	    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);  
	    
	    // Opens every link in this dialog's view and returns true.
	    m_wvBrowser.setWebViewClient(new WebViewClient() {  
	    	 
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	    view.loadUrl(url); 
	    	 
	    	    return true;
	    	}  
	    }); 
	    
	    m_wvBrowser.setWebChromeClient(new WebChromeClient()
	    {
	    	 @Override
	     	public  void onProgressChanged(WebView view, int newProgress)
	     	{
     	    	// The bar shows only while a page loads and hides once progress reaches 100.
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
	    
	    // Steps back through the page history; on the first page it does nothing.
	    m_btnBack.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_wvBrowser.canGoBack())
				{
					m_wvBrowser.goBack();
				}
			}
		});
		
		m_btnExit.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				release();
			}
		});
	}
	
	/**
	 * m_wvBrowser and m_txtTitle stay null until onCreate, so the dialog must have been shown at
	 * least once.
	 */
	public void loadURL(String strUrl, String strTitle)
	{
		m_wvBrowser.loadUrl(strUrl);  
		m_txtTitle.setText(strTitle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	/**
	 * Returns true for every key, so none reaches the default handling; only Back does anything,
	 * closing through release.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        if(keyCode == KeyEvent.KEYCODE_BACK)
        { 
        	release();
        	
        }
		
        return true;
	}
	
	/**
	 * Dismisses first, then records event 0 with zero parameters on the adapter.
	 */
	private void release()
	{
		dismiss();
		WebAdapter.sharedinstance().WebEvent2JniCall(0, 0, 0);
	}
	
}
