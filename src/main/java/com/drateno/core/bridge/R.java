package com.drateno.core.bridge;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f090005;
    }

    public static final class style {
        private style() {}

        public static final int BaseGameTheme = 0x7f0a0000;
        public static final int GameTheme = 0x7f0a0002;
        public static final int GameTheme_Translucent = 0x7f0a0003;
    }

    public static final class id {
        private id() {}

        public static final int bottom = 0x7f050004;
        public static final int content = 0x7f050006;
        public static final int end = 0x7f05000a;
        public static final int icon = 0x7f05000d;
        public static final int left = 0x7f05000f;
        public static final int none = 0x7f050013;
        public static final int right = 0x7f050019;
        public static final int start = 0x7f05001f;
        public static final int top = 0x7f050022;
    }
}
