/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback of the JPush client SDK, which no registry
 * serves. Told the outcome of JPushInterface.setTags: code 0 means the tags were set.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
