/*
 * Connects the native game code to the OperateCenter account and payment SDK. A lazily created
 * singleton holds the host activity and the SDK instance. Most request methods post their SDK call
 * through runOnUiThread. Each SDK result is flattened into a brace-delimited text string and
 * delivered to a static native callback inside a runOnGLThread runnable. init must run before
 * every other instance method, because they all dereference mainActivity or mOpeCenter. Successful
 * logins and account switches also register the user name as the Push alias.
 */
package com.vallenex.xp;

import android.content.pm.ActivityInfo;
import android.util.Log;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

public class OperateSdk {

    public final static String TAG = "4399-skd";
    
    /**
     * Created on the first shareInstance call and then reused.
     */
    private static OperateSdk s_instance = null;
    /**
     * Set by init and used for two things: as the context for SDK calls, and as the gateway
     * through which every callback reaches runOnUiThread or runOnGLThread.
     */
    public xp mainActivity;
    public OperateCenter mOpeCenter = null;
    /**
     * Written inside the UI-thread runnable in isLogin, then read by the GL-thread runnable that
     * it posts, so the status crosses threads through this field.
     */
    public boolean mIsLogin = false;
    
    public static OperateSdk shareInstance() {
        if(s_instance == null) {
            s_instance = new OperateSdk();
        }
        return s_instance;
    }
    
   
    /**
     * Releases the SDK; exitGame calls this directly once quitting is confirmed.
     */
    public void finalize() {
        mOpeCenter.destroy();
    }
    
  
    /**
     * The SDK asks the player first. Only a quitGame of true destroys the SDK and calls
     * mainActivity.exitGame; a declined prompt leaves everything running.
     */
    public void exitGame() {
        mOpeCenter.shouldQuitGame(mainActivity, new OperateCenter.OnQuitGameListener() {
            @Override
            public void onQuitGame(boolean quitGame) {
                if (quitGame) {
                    OperateSdk.this.finalize();
                    mainActivity.exitGame();
                }
            }
        });
    }
    
    /**
     * Builds a portrait, non-debug config with overdraft and test recharge off and applies it
     * before SDK init. Then it registers the account-switch listener.
     */
    public void init(xp context) {
        mainActivity = context;
        mOpeCenter = OperateCenter.getInstance();
         
         //用配置生成器生成一个配置
         OperateCenterConfig opeConfig = new OperateCenterConfig.Builder(mainActivity)
                     .setDebugEnabled(false)
                     .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//设置竖版
                     .setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE)//设置登录成功后显示的浮标样式
                     .setSupportExcess(false)//设置是否支持透支充值
                     .setTestRecharge(false)//是否开启测试支付
                     .setGameKey("40030")//设置游戏KEY
                     .setGameName("石器你别走")//设置游戏名称
                     .build();
          
         //设置操作中心参数配置
         mOpeCenter.setConfig(opeConfig);
        
       Log.e(TAG,"..........init.......bigin...\n");
       mOpeCenter.init(mainActivity, new OperateCenter.OnInitGloabListener() { //初始化操作
            @Override
            public void onInitFinished(boolean succeed, User userLoggedIn) {
                Log.e(TAG,"..........init.......callback...\n");
                // Both succeed and userLoggedIn are ignored, so native code only learns that init
                // finished, not whether it succeeded.
                InitFinishCallback();
            }
            
            @Override
            public void onUserAccountLogout() { //注销成功
                // A logout reported by the SDK immediately reopens login, flagged as a relogin so
                // the result string carries is_relogin = "YES".
                Login(true);
            }
        });
        
        Log.e(TAG,"..........init.......return...\n");
        //设置切换账号监听器
        mOpeCenter.setSwitchUserAccountListener(new OperateCenter.OnSwitchUserAccountListener(){
            @Override
            public void onSwitchUserAccountFinished(User userLoggedIn) {
                // Formats the new account as {user_name = "...", nick = "...", uid = "...",
                // state_str= "..."}, registers the name as the push alias, and hands the string to
                // native SwitchUserAccountFinish.
                final StringBuffer sb = new StringBuffer();

                sb.append(
                    String.format("{user_name = \"%s\", nick = \"%s\", uid = \"%s\", state_str= \"%s\"}",
                            userLoggedIn.getName(), userLoggedIn.getNick(), userLoggedIn.getUid(),
                            userLoggedIn.getState()));
                Push.sharedInstance().setAlias(userLoggedIn.getName());
                final String strLoginInfo = sb.toString();
                mainActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        SwitchUserAccountFinish(strLoginInfo);
                    }
                });
            }
            
        });
    }
    
    /**
     * If the SDK already reports a login, the current account is passed on with the fixed result
     * code 16 and no login UI is shown. Both branches end in LoginFinishCallback with the relogin
     * flag.
     */
    public void Login(boolean IsRelogin) {
        // Copied to a final local so the anonymous Runnable can capture it; the other final copies
        // below serve the same purpose.
        final boolean finalIsRelogin = IsRelogin;
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.e(TAG,"login begin");
                if (mOpeCenter.isLogin()) {
                    User user = mOpeCenter.getCurrentAccount();
                    LoginFinishCallback(true, 16, user, finalIsRelogin);
                } else {
                    mOpeCenter.login(mainActivity, 
                            new OperateCenter.OnLoginFinishedListener() {
                        @Override
                        public void onLoginFinished(boolean succeed, int resultCode, User userLoggedIn) {
                            
                            LoginFinishCallback(succeed,resultCode,userLoggedIn, finalIsRelogin);
                        }
                    });
                }
                
            }
        });
    }
    
    public void Logout() {
        mainActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mOpeCenter.logout(new OperateCenter.OnLogoutFinishedListener() {
                    
                    public void onLogoutFinished(boolean succeed, int resultCode) {
                         final StringBuffer sb = new StringBuffer();
                         final boolean finalsucceed = succeed;
                         // On failure the SDK message is also toasted. For example, a failure with
                         // code 5 gives {err_msg = "<message>", err_code=5}, while a success with
                         // code 5 gives {err_code = 5}.
                         if (!succeed) {                
                             String messageString = OperateCenter.getResultMsg(resultCode);
                             sb.append(String.format("{err_msg = \"%s\", err_code=%d}",
                             messageString, resultCode));
                             Toast.makeText(mainActivity, sb.toString(), Toast.LENGTH_SHORT).show();
                         } else {
                             sb.append(String.format("{err_code = %d}", resultCode));
                         }
                         final String strLogoutInfo = sb.toString();
                         mainActivity.runOnGLThread(new Runnable() {
                             @Override
                             public void run() {
                                 LogoutFinish(strLogoutInfo, finalsucceed);
                             }
                         });
                    }
                });
            }
        });
    }
    
    //native回调
    public static native void NotifyLoginStatus(boolean status);
    /**
     * Every Java call site invokes these native methods from inside a runOnGLThread runnable,
     * never directly from an SDK listener.
     */
    public static native void LoginFinish(String loginInfo, boolean isSucc);
    public static native void LogoutFinish(String loginInfo, boolean isSucc);
    public static native void PayFinish(String loginInfo, boolean isSucc);
    public static native void InitFinish();
    public static native void SwitchUserAccountFinish(String loginInfo);
    
    /**
     * Reports through LoginFinishCallback with the relogin flag set to true. This path uses
     * LoginFinish, not SwitchUserAccountFinish.
     */
    public void SwitchAccount() {
        mainActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mOpeCenter.switchAccount(mainActivity, new OperateCenter.OnLoginFinishedListener(){
                    @Override
                    public void onLoginFinished(boolean succeed, int resultCode, User userLoggedIn) {
                        LoginFinishCallback(succeed, resultCode, userLoggedIn, true);
                    }
                    
                });
            }
        });
    }
    
    /**
     * The SDK takes the id as text: 12 becomes "12".
     */
    public void SetServerId(int serverID) {
        final int nserverID = serverID;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOpeCenter.setServer(String.format("%d", nserverID));
            }
        });
    }
    
    public void GetUserInfo() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mOpeCenter.getCurrentAccount();
            }
        });
    }
    
    /**
     * money is parsed on the calling thread before anything is posted, so "30" becomes 30 and a
     * non-integer string throws NumberFormatException here. recharge takes mark before
     * productName.
     */
    public void Pay(String money,String productName,String mark){
        
        final int finalmoney = Integer.parseInt(money);
        final String finalProductName = productName;
        final String finalmark = mark;
        
        mainActivity.runOnUiThread(new Runnable() {
        public void run() {
     
            mOpeCenter.recharge(mainActivity, finalmoney, finalmark, finalProductName,
                                new OperateCenter.OnRechargeFinishedListener() {
                @Override
                public void onRechargeFinished(boolean succeed, int resultCode, String result) {
                    final StringBuffer sb = new StringBuffer();
                    final boolean finalsucceed = succeed;
                    // Same string shapes as Logout, but a failure here shows no toast.
                    if (!succeed) {
                        String messageString = OperateCenter.getResultMsg(resultCode);
                        sb.append(String.format("{err_msg = \"%s\", err_code=%d}", 
                                messageString, resultCode));
                    } else {
                        
                        sb.append(String.format("{err_code = %d}", resultCode));
                    }
                      final String strChargeInfo = sb.toString();
                      mainActivity.runOnGLThread(new Runnable() {
                          @Override
                          public void run() {
                              PayFinish(strChargeInfo, finalsucceed);
                          }
                      });

                }
            });
        }   });
    }
    
    /**
     * Returns nothing. The status is sampled on the UI-thread path and delivered to native
     * NotifyLoginStatus.
     */
    void isLogin() {
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                mIsLogin = mOpeCenter.isLogin();
                mainActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        NotifyLoginStatus(mIsLogin);
                    }
                });
            }
        });
    }
    /**
     * On success, a result with code 0 and the relogin flag false yields {err_code = 0, user_name
     * = "...", nick = "...", uid = "...", state_str= "...", is_relogin = "NO"}; this is logged and
     * the name is set as the push alias. On failure, only the SDK message and code are sent.
     */
    private void LoginFinishCallback (boolean succeed,int resultCode,User userLoggedIn, boolean IsRelogin)
    {
        final StringBuffer sb = new StringBuffer();
        final boolean finalsucceed = succeed;
        String strLoginInfo;
        if (!succeed) {
            //取得错误信息
            String messageString = OperateCenter.getResultMsg(resultCode);
            sb.append(String.format("{err_msg = \"%s\", err_code=%d}", 
                    messageString, resultCode));
            strLoginInfo = sb.toString();
            
        } else {
            String strIsRelogin = "NO";
            if (IsRelogin) {
                strIsRelogin = "YES";
            }
            sb.append(
                String.format("{err_code = %d, user_name = \"%s\", nick = \"%s\", uid = \"%s\", state_str= \"%s\", is_relogin = \"%s\"}",
                        resultCode, userLoggedIn.getName(), userLoggedIn.getNick(), userLoggedIn.getUid(),
                        userLoggedIn.getState(), strIsRelogin));
            strLoginInfo = sb.toString();
            Log.e("43999", strLoginInfo);
            // An empty name makes Push.setAlias toast and send nothing.
            Push.sharedInstance().setAlias(userLoggedIn.getName());
        }
        final String finalstrLoginInfo = strLoginInfo;
        mainActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                LoginFinish(finalstrLoginInfo, finalsucceed);
            }
        });
    }
    
    /**
     * Signals completion only; no result or user data is passed.
     */
    public void InitFinishCallback () {
        mainActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                InitFinish();
            }
        });
    }
}
