/*
 * Removes every entry whose value is null or prints as an empty string, then logs the remaining
 * values. It uses the iterator's remove so the map can change during the loop.
 */
package com.cloud.ls.util;

import com.cloud.ls.config.GlobalVar;

import java.util.Iterator;
import java.util.Map;

public class ParamsMapUtil {
	public static void clearNullValForMap(Map<String, Object> paramMap) {
		Iterator<String> it = paramMap.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			if(paramMap.get(key) == null || "".equals(paramMap.get(key).toString())) {
				it.remove();
			}
        }
		GlobalVar.logger.i(paramMap.values().toString());
	}
}
