/*
 * Stand-in for JPush's push service API (not rebuilt here): the answer to a tag and alias request.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
