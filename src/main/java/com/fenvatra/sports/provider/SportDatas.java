package com.fenvatra.sports.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class SportDatas {

  public static final String AUTHORITY = "com.mtk.app.fundo.sportdatas";

  public static final class Data implements BaseColumns {

    public static final Uri SPORTS_CONTEXT_URI = Uri.parse("content://"
        + AUTHORITY + "/datas");
    public static final Uri SPORT_CONTEXT_URI = Uri.parse("content://"
        + AUTHORITY + "/data");
    public static final Uri COMMANDS_CONTEXT_URI = Uri.parse("content://"
        + AUTHORITY + "/commands");
    public static final Uri COMMAND_CONTEXT_URI = Uri.parse("content://"
        + AUTHORITY + "/command");

    public static final String DATA = "data";
    public static final String _ID = "_id";
  }
}
