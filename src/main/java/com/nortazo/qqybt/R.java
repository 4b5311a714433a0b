package com.nortazo.qqybt;

public final class R {
    private R() {}

    public static final class color {
        public static final int black = 2130771968;
        public static final int purple_200 = 2130771969;
        public static final int purple_500 = 2130771970;
        public static final int purple_700 = 2130771971;
        public static final int teal_200 = 2130771972;
        public static final int teal_700 = 2130771973;
        public static final int white = 2130771974;

        private color() {}
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2130837505;
        public static final int ic_launcher_foreground = 2130837506;
        public static final int msj = 2130837507;

        public static final int qcfx_channel_splash = 2130837508;
        public static final int qcfx_channel_splash_p = 2130837509;
        private drawable() {}
    }

    public static final class id {
        public static final int iv_splash = 2130903040;
        public static final int tv_agree = 2130903041;
        public static final int tv_content = 2130903042;
        public static final int tv_disagree = 2130903043;
        public static final int tv_title = 2130903044;
        public static final int webView = 2130903045;
        private id() {}
    }

    public static final class layout {
        public static final int main_activity = 2130968576;
        public static final int payment_activity = 2130968577;
        public static final int privacy_and_services = 2130968578;
        public static final int splash_dialog = 2130968579;
        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131034112;
        public static final int ic_launcher_round = 2131034113;
        public static final int qc_icon = 2131034114;
        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 2131099648;
        private string() {}
    }

    public static final class style {
        public static final int Theme_Xssyx_android_sdk = 2131165184;
        private style() {}
    }

    public static final class xml {
        public static final int network_security_config = 2131230720;
        private xml() {}
    }
}
