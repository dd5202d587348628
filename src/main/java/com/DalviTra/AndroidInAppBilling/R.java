package com.DalviTra.AndroidInAppBilling;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200a5;
    }
    public static final class string {
        public static final int app_name=0x7f0b004d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0093;
        public static final int AppTheme=0x7f0c0094;
    }
}
