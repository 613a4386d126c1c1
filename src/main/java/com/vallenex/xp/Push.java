/*
 * Wraps the JPush client. init registers the SDK against a stored Context and installs a basic
 * notification style. setAlias and setTag queue a message to mHandler, which calls setAliasAndTags
 * with only one of the two filled in. Every result lands in mTagsCallback, which logs it, toasts
 * it and re-queues the request after a timeout code. OperateSdk feeds logged-in user names in as
 * the alias through the shared singleton.
 */
package com.vallenex.xp;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.LinkedHashSet;
import java.util.Set;

public class Push {
    private static final String TAG = "MY-JPush";

    /**
     * Message codes that mHandler routes to setAliasAndTags.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;


    /**
     * Set by init. Every JPush call and toast uses it, so init must run before any other method.
     */
    public Context mainActivity;

    /**
     * The context is stored first because setStyleBasic builds its notification builder from it.
     */
    public void init(Context context) {
        mainActivity = context;
        JPushInterface.init(mainActivity);
        setStyleBasic();
        JPushInterface.setDebugMode(false);
    }

    public static Push push = null;

    public static Push sharedInstance() {
        if (push == null) {
            push = new Push();
        }
        return push;
    }

    public void onResume() {
        JPushInterface.onResume(mainActivity);
    }

    public void onPause() {
        JPushInterface.onPause(mainActivity);
    }

    /**
     * Example: "a,b,a" becomes the set [a, b], keeping first-seen order and dropping the
     * duplicate. "a,,b" keeps an empty tag between a and b.
     */
    public void setTag(String strTag) {

        // ","隔开的多个 转换成 Set
        if (null == strTag || 0 == strTag.length()) {
            Toast.makeText(mainActivity, "tag is null", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] sArray = strTag.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItem : sArray) {
            tagSet.add(sTagItem);
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

    }

    /**
     * A null or empty alias only shows a toast, and no message is queued.
     */
    public void setAlias(String strAlias) {
        if (null == strAlias || 0 == strAlias.length()) {
            Toast.makeText(mainActivity, "设置推送标识失败", Toast.LENGTH_SHORT).show();
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, strAlias));
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs Push. The first
     * sharedInstance call must therefore come from a thread with a Looper, and handleMessage runs
     * on that thread.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SET_ALIAS:
                Log.d(TAG, "Set alias in handler.");
                JPushInterface.setAliasAndTags(mainActivity, (String) msg.obj, null, mTagsCallback);
                break;

            case MSG_SET_TAGS:
                Log.d(TAG, "Set tags in handler.");
                JPushInterface.setAliasAndTags(mainActivity, null, (Set<String>) msg.obj, mTagsCallback);
                break;

            default:
                Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }

    };


    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            // Code 0 counts as success and 6002 is retried. Any other code is only logged as an
            // error.
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                Log.i(TAG, logs);
                break;

            // On timeout the alias or the tags echoed back by JPush are re-sent after 60 000 ms.
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                Log.i(TAG, logs);
                // When both alias and tags come back non-null, the alias is chosen, so only the
                // alias is retried.
                mHandler.sendMessageDelayed(alias != null ? mHandler.obtainMessage(MSG_SET_ALIAS, alias)
                        : mHandler.obtainMessage(MSG_SET_TAGS, tags), 60 * 1000);
                break;

            default:
                logs = "Failed with errorCode = " + code;
                Log.e(TAG, logs);
            }

            // Shown for every code, including success.
            Toast.makeText(mainActivity, logs, Toast.LENGTH_SHORT).show();
        }

    };

    // 自定义的通知栏样式
    private void setStyleCustom() {
    }

    // 切换为基本样式
    private void setStyleBasic() {
         // Registered under builder id 1 with R.drawable.icon as the status-bar icon.
         BasicPushNotificationBuilder builder = new
         BasicPushNotificationBuilder(mainActivity);
         builder.statusBarDrawable = R.drawable.icon;
         builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
         builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为铃声
         JPushInterface.setPushNotificationBuilder(1, builder);
    }


}
