package uts.sdk.modules.tsUdpTool;

public final class R
{
  private R()
  {
  }
}
