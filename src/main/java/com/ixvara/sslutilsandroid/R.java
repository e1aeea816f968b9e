package com.ixvara.sslutilsandroid;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 0x7f120065;

        private string() {}
    }
}
