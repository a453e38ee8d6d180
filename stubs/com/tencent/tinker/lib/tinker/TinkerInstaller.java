/*
 * Stand-in for Tencent Tinker's com.tencent.tinker.lib.tinker.TinkerInstaller (Tinker is not
 * served). It installs the log implementation and creates the Tinker instance for the
 * application; there is no patch to install.
 */
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

public class TinkerInstaller {
    public static void setLogIml(TinkerLog.TinkerLogImp imp) {
        TinkerLog.setTinkerLogImp(imp);
    }

    public static Tinker install(DefaultApplicationLike applicationLike) {
        Tinker tinker = Tinker.with(applicationLike.getApplication());
        TinkerLog.i("Tinker.TinkerInstaller", "installed for %s", applicationLike.getApplication().getPackageName());
        return tinker;
    }
}
