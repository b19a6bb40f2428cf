package uts.sdk.modules.tsNetTool;

public final class R
{
  private R()
  {
  }
}
