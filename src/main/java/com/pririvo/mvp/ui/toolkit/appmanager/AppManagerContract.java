/*
 * Pairs the app manager presenter, which loads, confirms and uninstalls apps, with the view that
 * receives loaded lists and refresh requests.
 */
package com.pririvo.mvp.ui.toolkit.appmanager;

import com.pririvo.mvp.model.PkgModel;

import java.util.List;

public interface AppManagerContract {
    interface Presenter {
        void loadAllApps();

        void uninstallApps(List<PkgModel> models);

        void showConfimDialog(List<PkgModel> models);
    }

    interface View {
        void appsLoaded(List<PkgModel> pkgModels);

        void notifyData();
    }
}
