package com.lordelio;

public final class R {
    public static final class color {
        public static final int black=0x7f080007;
        public static final int blue=0x7f08000c;
        public static final int dark_grey=0x7f08000a;
        public static final int grey=0x7f080009;
        public static final int light_green=0x7f08000b;
        public static final int light_grey=0x7f080008;
        public static final int white=0x7f080005;
        public static final int white_25=0x7f080006;
    }
    public static final class drawable {
        public static final int btn_rounded_corners=0x7f02001c;
        public static final int btn_transp_white=0x7f02001d;
    }
    public static final class id {
        public static final int button=0x7f0600cc;
        public static final int progress_bar=0x7f0600ea;
        public static final int tv_content=0x7f0600cb;
        public static final int tv_text=0x7f0600ab;
        public static final int tv_title=0x7f060053;
    }
    public static final class layout {
        public static final int dialog_base=0x7f030023;
        public static final int item_load_more=0x7f030029;
    }
    public static final class string {
        public static final int app_name=0x7f070019;
        public static final int back=0x7f07001c;
        public static final int cancel=0x7f07001e;
        public static final int connection=0x7f070021;
        public static final int email=0x7f070025;
        public static final int load_more=0x7f07001f;
        public static final int loading=0x7f070020;
        public static final int log_in=0x7f070027;
        public static final int log_out=0x7f070029;
        public static final int log_out_confirm=0x7f07002a;
        public static final int man=0x7f070022;
        public static final int no=0x7f07001b;
        public static final int password=0x7f070026;
        public static final int retry=0x7f07001d;
        public static final int sign_in=0x7f070028;
        public static final int username=0x7f070024;
        public static final int woman=0x7f070023;
        public static final int yes=0x7f07001a;
    }
    public static final class style {
        public static final int AppTheme=0x7f0a0002;
    }
}
