/*
 * Builds an avatar image URL under the WSUrl avatar prefix. A value that GuidHelper accepts as a
 * GUID points to the custom-image endpoint with fileId and dbName. Any other value is treated as a
 * system face name with ".png" appended, so "face1" becomes prefix +
 * "/Images/Faces/System/face1.png".
 */
package com.cloud.ls.util;

import com.cloud.ls.config.WSUrl;

/**
 * @ClassName: FaceHelper
 */
public class FaceHelper
{

    /**
     * 
     * @description : 获取头像的链接
     * @param Face 图片的路径ID,face.png 或 fileId=XXX
     * @return url
     */
    public static String GetUrl(String Face, String dbName)
    {
        StringBuilder builder = new StringBuilder();
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.avatar_URL_Prefix();
        if (GuidHelper.isGuid(Face))
        {
            builder.append(SERVER_URL).append("/UserControl/Open/ImageA?fileId=").append(Face).append("&dbName=")
                    .append(dbName);// 自定义头像
        }
        else
        {
            builder.append(SERVER_URL).append("/Images/Faces/System/").append(Face).append(".png");// 系统头像
        }

        return builder.toString();
    }
}
