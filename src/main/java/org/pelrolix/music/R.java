package org.pelrolix.music;

public final class R {
  private R() {
  }

  public static final class color {
    public static int ic_launcher_background = 0x7f02000f;

    public static int nyao_bg = 0x7f020013;

    private color() {
    }
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 0x7f04001c;

    public static int ic_launcher_monochrome = 0x7f04001d;

    public static int ic_notification = 0x7f04001e;

    public static int ic_w_next = 0x7f04001f;

    public static int ic_w_pause = 0x7f040020;

    public static int ic_w_play = 0x7f040021;

    public static int ic_w_prev = 0x7f040022;

    public static int widget_bg = 0x7f04007c;

    public static int widget_cover_bg = 0x7f04007d;

    public static int widget_play_bg = 0x7f04007e;

    private drawable() {
    }
  }

  public static final class font {
    public static int onest = 0x7f050000;

    public static int unbounded = 0x7f050001;

    private font() {
    }
  }

  public static final class id {
    public static int w_artist = 0x7f06006a;

    public static int w_cover = 0x7f06006b;

    public static int w_next = 0x7f06006c;

    public static int w_play = 0x7f06006d;

    public static int w_prev = 0x7f06006e;

    public static int w_root = 0x7f06006f;

    public static int w_title = 0x7f060070;

    private id() {
    }
  }

  public static final class layout {
    public static int widget_player = 0x7f08001a;

    private layout() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f090000;

    public static int ic_launcher_round = 0x7f090001;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f0b0001;

    public static int gcm_defaultSenderId = 0x7f0b003d;

    public static int google_api_key = 0x7f0b003e;

    public static int google_app_id = 0x7f0b003f;

    public static int google_crash_reporting_api_key = 0x7f0b0040;

    public static int google_storage_bucket = 0x7f0b0041;

    public static int project_id = 0x7f0b0085;

    public static int widget_description = 0x7f0b0093;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_Nyao = 0x7f0c000e;

    private style() {
    }
  }

  public static final class xml {
    public static int apdu_service = 0x7f0e0000;

    public static int widget_info = 0x7f0e0001;

    private xml() {
    }
  }
}
