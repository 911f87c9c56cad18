package com.soldelin.core.frontend.singlesignon.googlejsonaar;

public final class R {
  private R() {}
}
