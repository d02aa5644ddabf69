/*
 * Holds the content authority, two URIs (one with a plural path, one with a singular path) and the
 * two column names, _id and data, that code reading this provider uses.
 */
package com.fenvatra.sports.bt;

import android.net.Uri;
import android.provider.BaseColumns;

/*
 * 这个类用来 提供 provider路径
 * 只是这个类 没有增删改方法
 */
public class ToBTDataEntity {
    // 给ContentProvider一个唯一的标识
    public static final String AUTHORITY = "com.fenvatra.sports.bt.fundoprovider";

    // 创建一个内部类FunDoData用来定义字段参数
    public static final class FunDoData implements BaseColumns {
        
        // 创建URI来对表进行操作
        public static final Uri DICT_CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/fundodatas");
        public static final Uri WORD_CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/fundodata");
        // 定义字段名称
        public static final String _ID = "_id";
        public static final String DATA = "data";
        

    }

}
