package com.tradplus.unity.plugin;

public final class R {

    public static final class drawable {
        public static final int tp_ad = 2131100080;

        private drawable() {
        }
    }

    public static final class id {
        public static final int native_outer_view = 2131165983;
        public static final int tp_ad_choices_container = 2131166209;
        public static final int tp_layout_ad = 2131166253;
        public static final int tp_ll_ad_choices = 2131166263;
        public static final int tp_ll_nativebanner = 2131166264;
        public static final int tp_mopub_native_main_image = 2131166267;
        public static final int tp_native_ad_choice = 2131166268;
        public static final int tp_native_cta_btn = 2131166269;
        public static final int tp_native_icon_image = 2131166270;
        public static final int tp_native_main_image = 2131166271;
        public static final int tp_native_star = 2131166272;
        public static final int tp_native_text = 2131166273;
        public static final int tp_native_title = 2131166274;
        public static final int tp_splash_container = 2131166281;
        public static final int tp_star_container = 2131166283;
        public static final int tp_star_score = 2131166284;

        private id() {
        }
    }

    public static final class layout {
        public static final int tp_native_ad_list_item = 2131296558;
        public static final int tp_native_banner_ad_unit = 2131296559;
        public static final int tp_splash_activity = 2131296564;

        private layout() {
        }
    }

    public static final class raw {
        public static final int keep = 2131427328;

        private raw() {
        }
    }

    private R() {
    }
}
