package com.common.lib.applive;

public final class R {

    public static final class array {
        public static final int self_package = 2130903045;
    }

    public static final class drawable {
        public static final int push_icon = 2131231622;
    }

    public static final class raw {
        public static final int no_kill = 2131820544;
    }

    public static final class string {
        public static final int account_type = 2131886187;
        public static final int content_authority = 2131886428;
        public static final int live_lib_name = 2131886634;
    }

    public static final class style {
        public static final int OnePixelActivity = 2131951915;
    }
}
