package com.braveza.boschkoop;

public final class R {
  private R() {}

  public static final class anim {
    public static int fade_in=0x7f040018;

    private anim() {}
  }

  public static final class color {
    public static int colorAccent=0x7f050029;

    public static int colorPrimary=0x7f05002a;

    public static int colorPrimaryDark=0x7f05002b;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background=0x7f07006c;

    private drawable() {}
  }

  public static final class id {
    public static int activity_main=0x7f080043;

    public static int activity_main_webview=0x7f080044;

    private id() {}
  }

  public static final class layout {
    public static int activity_main=0x7f0b001c;

    private layout() {}
  }

  public static final class mipmap {
    public static int __ic_launcher=0x7f0c0000;

    public static int ic_action=0x7f0c0001;

    public static int ic_launcher=0x7f0c0002;

    public static int ic_launcher_round=0x7f0c0003;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name=0x7f0e001c;

    public static int default_web_client_id=0x7f0e002f;

    public static int firebase_database_url=0x7f0e0031;

    public static int gcm_defaultSenderId=0x7f0e0032;

    public static int google_api_key=0x7f0e0033;

    public static int google_app_id=0x7f0e0034;

    public static int google_crash_reporting_api_key=0x7f0e0035;

    public static int google_storage_bucket=0x7f0e0036;

    public static int project_id=0x7f0e0037;

    private string() {}
  }

  public static final class style {
    public static int ThemeFullScreen=0x7f0f010a;

    private style() {}
  }
}
