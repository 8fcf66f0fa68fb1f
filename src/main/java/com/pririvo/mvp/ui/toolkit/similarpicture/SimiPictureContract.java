/*
 * Declares the view and presenter roles of the similar-picture screen. The presenter scans and
 * keeps the selected totals, while the view receives the loaded groups, refresh signals, the size
 * and count totals, and the request to delete the chosen paths.
 */
package com.pririvo.mvp.ui.toolkit.similarpicture;

import com.soldedor.similar.PicInfo;
import com.soldedor.similar.PicSimilarInfo;

import java.util.List;
import java.util.Set;

public class SimiPictureContract {

    /**
     * UI
     */
    public interface View {

        void onDataLoaded(List<PicSimilarInfo> infoList);

        void onDataChanged();

        void onTotalSizeChanged(long totalSize, long selectedCount);

        void startClean(Set<String> deletePaths, long cacheAmt);

    }

    /**
     * Business
     */
    public interface Presenter {

        void start();

        void stopScan();

        Set<String> getSelectedPaths(List<PicInfo> list);

        void showConfimDialog(List<PicInfo> list);

        void onSwitchChanged(boolean isChecked, List<PicSimilarInfo> similarInfoList);
    }
}
