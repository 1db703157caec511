package com.example;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f020002;

    public static int purple_200 = 0x7f020007;

    public static int purple_500 = 0x7f020008;

    public static int purple_700 = 0x7f020009;

    public static int teal_200 = 0x7f02000a;

    public static int teal_700 = 0x7f02000b;

    public static int white = 0x7f02000e;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 0x7f040006;

    public static int ic_launcher_foreground = 0x7f040007;

    public static int img_snow_arena_art_1796703396130 = 0x7f040008;

    public static int img_snow_hero_banner_1796703396342 = 0x7f040009;

    public static int img_snow_launcher_fg_1796703395924 = 0x7f04000a;
  }

  public static final class font {
    private font() {}

    public static int cinzel = 0x7f050000;

    public static int jetbrains_mono = 0x7f050001;

    public static int plus_jakarta_sans = 0x7f050002;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f090000;

    public static int ic_launcher_round = 0x7f090001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0a0001;

    public static int cd_arena_art = 0x7f0a0009;

    public static int cd_awake_toggle = 0x7f0a000a;

    public static int cd_codex_tab = 0x7f0a000b;

    public static int cd_command_bar = 0x7f0a000c;

    public static int cd_controls_toggle = 0x7f0a000d;

    public static int cd_fullscreen_toggle = 0x7f0a000e;

    public static int cd_hero_banner = 0x7f0a000f;

    public static int cd_hub_tab = 0x7f0a0010;

    public static int cd_orientation_toggle = 0x7f0a0011;

    public static int cd_play_tab = 0x7f0a0012;

    public static int cd_reload_client = 0x7f0a0013;

    public static int cd_settings_tab = 0x7f0a0014;

    public static int client_url_home = 0x7f0a0015;

    public static int client_url_webclient = 0x7f0a0016;

    public static int nav_codex = 0x7f0a0057;

    public static int nav_hub = 0x7f0a0058;

    public static int nav_play = 0x7f0a0059;

    public static int nav_settings = 0x7f0a005a;
  }

  public static final class style {
    private style() {}

    public static int Theme_SnowRSPS = 0x7f0b000a;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f0d0000;

    public static int data_extraction_rules = 0x7f0d0001;
  }
}
