package com.dralavo.storage.upload.core;

public final class R{
  public static final class string{
    public static final int app_name=0x7f120053; private string(){ }
  }
}
