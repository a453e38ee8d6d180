package com.vivo.upgrade.library;

public final class R {
    public static final class xml {
        public static final int vivo_upgrade_file_paths = 2131231241;
    }
}
