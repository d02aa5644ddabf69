/*
 * Same layout as the other provider contract, but under a different authority and with three pairs
 * of URIs, each pairing a plural collection path with a singular item path; the shared columns are
 * _id and data.
 */
package com.fenvatra.sports.bt;

import android.net.Uri;
import android.provider.BaseColumns;

/*
 * 这个类用来 提供 provider路径
 * 只是这个类 没有增删改方法
 */
public class ToFunDoDataEntity {
    // 给ContentProvider一个唯一的标识
    public static final String AUTHORITY = "com.mtk.btnotification.providers.fundoprovider";

    // 创建一个内部类FunDoData用来定义字段参数
    public static final class FunDoData implements BaseColumns {
        
        // 创建URI来对表进行操作
        public static final Uri DICT_CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/fundos");
        public static final Uri WORD_CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/fundo");
        /**
         * The numbered suffixes keep the constant names unique; the pair ending in 2 uses the same
         * paths as the other contract class, and only the authority differs.
         */
        public static final Uri DICT_CONTENT_URI1 = Uri.parse("content://"
                + AUTHORITY + "/commands");
        public static final Uri WORD_CONTENT_URI1 = Uri.parse("content://"
                + AUTHORITY + "/command");
        public static final Uri DICT_CONTENT_URI2 = Uri.parse("content://"
                + AUTHORITY + "/fundodatas");
        public static final Uri WORD_CONTENT_URI2 = Uri.parse("content://"
                + AUTHORITY + "/fundodata");
        // 定义字段名称
        public static final String _ID = "_id";
        public static final String DATA = "data";
        

    }

}
