package com.valnoto.dubSoftPhone;

public final class R {
  private R() {}

  public static final class drawable {
    public static int icon=0x7f0800eb;

    private drawable() {}
  }

  public static final class string {
    public static int app_name=0x7f11001c;

    private string() {}
  }

  public static final class style {
    public static int DCloudActivityTheme=0x7f1200eb;

    public static int DCloudTranslucentTheme=0x7f1200ee;

    private style() {}
  }
}
