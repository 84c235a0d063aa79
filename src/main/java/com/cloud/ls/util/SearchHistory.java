/*
 * Keeps a per-user list of recent search terms in a private SharedPreferences file. The list is
 * stored as one JSON array string under the user ID joined with the caller's key. setValue moves a
 * term to the front and trims the list to ten, getValue reads it back newest first, and
 * clearHistory empties it.
 */
package com.cloud.ls.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.ls.config.GlobalVar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;

/**
 * @ClassName: SearchHistory 搜索历史记录util类 仅包含10条记录
 */
public class SearchHistory
{

    private final String SEARCH_HISTORY_FILE = "SAVE_SEARCH_RECORDS";

    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private String strEntUserID;
    /**
     * 
     * @description : key
     * @type String
     */
    private String strSearchKey;
    private Gson mGson;

    public SearchHistory(Context context, String key)
    {
        mContext = context;
        strEntUserID = GlobalVar.getEntUserId();
        // strEntUserID must be set before this call. A null user ID, or a null or empty key, gives
        // a null preference key.
        strSearchKey = getKey(key);
        mGson = new Gson();
        mSharedPreferences = mContext.getSharedPreferences(SEARCH_HISTORY_FILE, Context.MODE_PRIVATE);
    }

    /**
     * 
     * @description : 添加用户ID
     * @param key
     * @return
     * @type String
     */
    private String getKey(String key)
    {
        if (strEntUserID == null || key == null || key.isEmpty())
            return null;

        StringBuilder builder = new StringBuilder(strEntUserID);
        builder.append(key);
        return builder.toString();
    }

    /**
     * @description : 搜索历史记录
     * @param value
     */
    public void setValue(String value)
    {
        if (value == null || value.trim().isEmpty())
            return;

        String historys = mSharedPreferences.getString(strSearchKey, null);
        if (historys != null)
        {

            LinkedList<String> tmpLL = mGson.fromJson(historys, new TypeToken<LinkedList<String>>()
            {
            }.getType());

            // The term is removed before it is put first, so repeating a search moves it to the
            // front instead of adding a copy.
            tmpLL.remove(value);
            tmpLL.addFirst(value);
            // At most one item is added per call, so dropping the last item at 11 keeps the list
            // at ten. With ten terms stored, a new term pushes out the oldest.
            if (tmpLL.size() >= 11)
            {
                tmpLL.removeLast();
            }

            JSONArray jsonArray = new JSONArray(tmpLL);
            historys = jsonArray.toString();
        }
        else
        {
            LinkedList<String> newLL = new LinkedList<String>();
            newLL.addFirst(value);
            JSONArray jsonArray = new JSONArray(newLL);
            historys = jsonArray.toString();
        }

        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString(strSearchKey, historys);
        // commit writes synchronously, so a following getValue sees the new list.
        edit.commit();

    }

    /**
     * @description : 获取搜索历史记录
     * @return
     */
    public ArrayList<String> getValue()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(SEARCH_HISTORY_FILE, Context.MODE_PRIVATE);
        ArrayList<String> list = new ArrayList<String>();

        String historys = prefs.getString(strSearchKey, null);
        if (historys != null)
        {

            LinkedList<String> tmpLL = mGson.fromJson(historys, new TypeToken<LinkedList<String>>()
            {
            }.getType());

            list.addAll(tmpLL);

        }

        return list;
    }

    /**
     * @description : 清除搜索历史记录
     */
    public void clearHistory()
    {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        // Putting null for a key removes it in SharedPreferences, so getValue then returns an
        // empty list.
        edit.putString(strSearchKey, null);
        edit.commit();
    }
}
