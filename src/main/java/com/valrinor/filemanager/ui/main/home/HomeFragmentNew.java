/*
 * Runs the home screen of a file manager. It shows used and total space for internal storage and
 * the SD card, a file count per category, and shortcuts that open a category folder or another
 * screen in the hosting HomeActivity, most of them only after an interstitial ad closes.
 * HomePresenter is attached when the view is built and sends counts back through onCountEvent.
 * onResume reloads counts and sizes and registers two broadcast receivers, and onPause unregisters
 * them. File actions picked from menus are passed to ActionWithFileHelper, ActionMenuFileCenter or
 * Utils, always with the host activity as context. Permission results start the data load, the
 * file observer service, or the storing of an SD-card tree URI.
 */
package com.valrinor.filemanager.ui.main.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.core.utils.CommonUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ads.InterstitialAdManager;
import com.valrinor.filemanager.controller.ActionMenuFileCenter;
import com.valrinor.filemanager.controller.ActionWithFileHelper;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickChildListener;
import com.valrinor.filemanager.models.GroupRecentFiles;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.models.api.CleanerObject;
import com.valrinor.filemanager.notification.FileObserverService;
import com.valrinor.filemanager.recyclebin.RecycleBinModelNew;
import com.valrinor.filemanager.sendanywhere.SendAnyWhereService;
import com.valrinor.filemanager.ui.base.AppComunicateUtils;
import com.valrinor.filemanager.ui.cloud.CloudActivity;
import com.valrinor.filemanager.ui.main.ActionFileListener;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.ui.main.MainMvp;
import com.valrinor.filemanager.ui.main.apps.AppModelNew;
import com.valrinor.filemanager.ui.main.audios.AudioModelNew;
import com.valrinor.filemanager.ui.main.compress.CompressModelNew;
import com.valrinor.filemanager.ui.main.documents.DocumentModelNew;
import com.valrinor.filemanager.ui.main.favorites.FavoriteListener;
import com.valrinor.filemanager.ui.main.images.ImageModelNew;
import com.valrinor.filemanager.ui.main.internals.InternalModelNew;
import com.valrinor.filemanager.ui.main.introduction.IntroductionSDCardView;
import com.valrinor.filemanager.ui.main.videos.VideoModelNew;
import com.valrinor.filemanager.ui.search.SearchActivity;
import com.valrinor.filemanager.ui.setting.SettingActivity;
import com.valrinor.filemanager.utils.CheckPermissions;
import com.valrinor.filemanager.utils.ClipboardHelper;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.RingtoneUtils;
import com.valrinor.filemanager.utils.TrackingUtils;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.utils.ViewUtils;
import com.valrinor.filemanager.webserver.AndroidWebServiceActivity;

import debug.log.AppLogger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HomeFragmentNew extends Fragment implements View.OnClickListener, MainMvp, OnMenuClickChildListener, ActionFileListener {
    /**
     * Starts as null and is only passed on to ViewUtils.showIntroductionSDCard, from
     * requestPermission and checkAndShowSDCardPermission.
     */
    public IntroductionSDCardView introductionSDCardView = null;
    public View view;
    /**
     * Card containers looked up in init and sent to onClick through eventView; updateHomeUI
     * switches whether llSdCardHome can be clicked.
     */
    public LinearLayout llSdCardHome, llInternal, llCloud, llPcTransfer;
    public TextView tvSdCard, tvInternal;
    public View ivImage, ivAudio, ivVideo, ivDocument, ivApp, ivDownLoad, ivCompress, ivRecycleBin, ivFavorites;
    public LinearLayout btnImageHome, btnAudioHome, btnVideoHome, btnDocumentHome, btnAppHome, btnCompressHome, btnDownloadHome, btnRecyclebinHome;
    /**
     * The count views that init assigns are filled by onCountEvent, which picks a view by the type
     * string of each CountObject.
     */
    public TextView tvCountImage, tvCountAudio, tvCountVideo, tvCountDocument, tvCountApp, tvInternalStorage, tvCountDownload, tvCountCompress, tvSdcard, tvCountRecycleBin, tvCountRecyclebin;
    public LinearLayout llCloundHome, llPcHome, llSdcardHome, llInternalHome;
    public NestedScrollView scrollHome;
    /**
     * Taken from HomeActivity at the end of onCreateView; while it is null, the category buttons
     * in onClick return without doing anything.
     */
    public InterstitialAdManager interstitialAdManager;

    /**
     * Created for each new view, attached in onCreateView and detached in onDestroyView; it
     * supplies the counts, the recent-file lists and the full file list used for search.
     */
    public HomePresenter homePresenter;

    public ActionWithFileHelper mActionWithFileHelper;

    // thong ke card
    public double sizeTotalInternal;
    public double sizeFreeInternal;
    /**
     * Sizes in GB as returned by Utils.convertSizeFileToGB; the SD-card pair is written only when
     * an SD path exists, so it keeps its default 0 until a card is found.
     */
    public double sizeTotalSdcard;
    public double sizeFreeSdcard;

    public Unbinder unbinder;
    public ActionMenuFileCenter actionMenuFileCenter;
    public Context mContext;
    /**
     * Holds the "generating key" dialog opened on send_start; send_key and send_cancel dismiss it
     * and clear it.
     */
    public AlertDialog generateKeyDialog;

    /**
     * The host activity, cast from the fragment context in onCreateView; the cast throws
     * ClassCastException if the fragment is hosted by any other activity.
     */
    public HomeActivity home;


    /**
     * ======================= Override Method =========================
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the options-menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts and storage sizes are reloaded on every resume, so changes made on other screens
        // appear when the user returns.
        initData();
        // Both receivers live only between onResume and onPause; a failed registration is logged
        // instead of crashing the resume.
        try {
            IntentFilter intentSend = new IntentFilter();
            intentSend.addAction("receive_success");
            intentSend.addAction("send_key");
            intentSend.addAction("send_start");
            intentSend.addAction("send_cancel");
            getActivity().registerReceiver(broadcastSendAnyWhere, intentSend);

            home.registerReceiver(receiverRefresh, new IntentFilter("REFRESH_DATA_FRAGMENT"));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when registration failed in onResume; that case is caught and
        // logged.
        try{
            home.unregisterReceiver(broadcastSendAnyWhere);
            home.unregisterReceiver(receiverRefresh);
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the views are unbound, so later presenter callbacks do
        // not reach views that are gone.
        if (homePresenter != null) {
            homePresenter.detachView();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container, false);
        // The first binding is made against the first inflated layout.
        unbinder  = ButterKnife.bind(this, view);

        mContext = getContext();
        // Everything below uses home as its context, so the fragment must be attached to a
        // HomeActivity at this point.
        home = (HomeActivity) mContext;
        // The helper gets this fragment as its listener, so the results of its dialogs come back
        // through the MainMvp callbacks below.
        mActionWithFileHelper = new ActionWithFileHelper(this);
        actionMenuFileCenter = new ActionMenuFileCenter(home, this);
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // A new presenter is made for each view; onDestroyView detaches it again.
        homePresenter = new HomePresenter(home);
        homePresenter.attachView(this);
        // init and eventView look up and wire views on the layout held in view at this point,
        // which is the one this method returns.
        init();
        eventView();
        // When storage access is missing, the request goes through the host activity; the grant
        // path in onRequestPermissionsResult, under request code 1003, loads the data and starts
        // the file observer.
        if (!CheckPermissions.getInstant().checkAccessStoragePermission(home)) {
            CheckPermissions.getInstant().requestStoragePermission(home);
        } else {
            // Storage is held already: the new-file watcher runs, as after a granted request.
            home.startService(new Intent(home, FileObserverService.class));
        }
        // ButterKnife is bound again, this time to the view that is returned, so the unbinder kept
        // for onDestroyView belongs to that view.
        unbinder = ButterKnife.bind(this, view);
        // Read last; it may be null, and onClick checks for that before showing an ad.
        interstitialAdManager = ((HomeActivity) mContext).getInterstitialAd();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem moreSelect = menu.findItem(R.id.more_selected);
        // The multi-select item is hidden because this screen never enters selection mode; see
        // isSelectable.
        moreSelect.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_search) {
            // Search opens over all file types with the presenter's full file list and the storage
            // roots from getListDataSearch as its starting entries.
            SearchActivity.startActivity(home, null, "all", homePresenter.getAllFilesAndFolders(), getListDataSearch(), true);
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        // custom nested scroll view
        scrollHome = (NestedScrollView) view.findViewById(R.id.scrollHome);
        // Each newly built layout starts scrolled to the top.
        scrollHome.fullScroll(View.FOCUS_UP);
        // init card view
        llSdCardHome = (LinearLayout) view.findViewById(R.id.ll_sdcard_home);
        llInternal = (LinearLayout) view.findViewById(R.id.ll_internal_home);
        llCloud = (LinearLayout) view.findViewById(R.id.ll_clound_home);
        llPcTransfer = (LinearLayout) view.findViewById(R.id.ll_pc_home);
        // init status view on card view
        ivImage = view.findViewById(R.id.btn_image_home);
        ivAudio = view.findViewById(R.id.btn_audio_home);
        ivVideo = view.findViewById(R.id.btn_video_home);
        ivDocument = view.findViewById(R.id.btn_document_home);
        ivApp = view.findViewById(R.id.btn_app_home);
        ivDownLoad = view.findViewById(R.id.btn_download_home);
        ivCompress = view.findViewById(R.id.btn_compress_home);
        ivRecycleBin = view.findViewById(R.id.btn_recyclebin_home);
        // init text view on card view
        tvSdCard = (TextView) view.findViewById(R.id.tv_sdcard);
        tvInternal = (TextView) view.findViewById(R.id.tv_internal_storage);
        // initial number of files
        tvCountImage = (TextView) view.findViewById(R.id.tv_count_image);
        tvCountAudio = (TextView) view.findViewById(R.id.tv_count_audio);
        tvCountVideo = (TextView) view.findViewById(R.id.tv_count_video);
        tvCountApp = (TextView) view.findViewById(R.id.tv_count_app);
        tvCountRecycleBin = (TextView) view.findViewById(R.id.tv_count_recyclebin);
        tvCountDocument = (TextView) view.findViewById(R.id.tv_count_document);
        tvCountDownload = (TextView) view.findViewById(R.id.tv_count_download);
        tvCountCompress = (TextView) view.findViewById(R.id.tv_count_compress);
    }

    @Override
    public void onDeleteFiles(List<FileInfo> deleteFileItems) {
        // Deletion waits for the user to confirm in the helper's dialog; "file" is the mode string
        // the helper receives.
        mActionWithFileHelper.showDialogConfirmDelete(home, deleteFileItems, "file");
    }

    @Override
    public void onZipFile(List<FileInfo> listZip) {
    }

    @Override
    public void onSetting() {
        Intent intent = new Intent(home, SettingActivity.class);
        home.startActivity(intent);
    }

    @Override
    public void onBookMark(FileInfo fileInfo) {
        // A bookmark change only affects the counts, so a recount is enough.
        refreshData();
    }

    @Override
    public void openJunkCleanerMaster(CleanerObject cleanerObject) {
        AppComunicateUtils.openJunkCleanerMaster(home, cleanerObject.cleaner);
    }

    /**
     * Listens for "REFRESH_DATA_FRAGMENT". A broadcast carrying a FILE_EXTRACT path opens that
     * folder, e.g. an archive just extracted to /storage/emulated/0/out; any other broadcast only
     * reloads the counts.
     */
    public BroadcastReceiver receiverRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getStringExtra("FILE_EXTRACT") != null) {
                String newPathFolder = intent.getStringExtra("FILE_EXTRACT");
                pushNewFolderExtract(newPathFolder);
            } else
                refreshData();
        }
    };
    private void pushNewFolderExtract(String filePath){
        File file = new File(filePath);
        // A path that no longer exists is skipped silently, so no screen is opened for a folder
        // that was removed.
        if(!file.exists()) return;
        FileInfo fileInfo = new FileInfo(file.getAbsolutePath(),file.getName());
        // Marked as a folder so the host activity opens it as a directory listing.
        fileInfo.setType("folder");
        home.updateContent(fileInfo);
    }
    public void refreshData() {
        // The presenter is null until onCreateView runs, so the receivers and menu callbacks may
        // call this early without failing.
        if (homePresenter != null) {
            homePresenter.loadCount();
        }
    }

    /**
     * Drives the dialogs for a send: send_start shows a "generating key" dialog, send_key replaces
     * it with a dialog showing the key, send_cancel closes it, and receive_success reloads the
     * counts.
     */
    public BroadcastReceiver broadcastSendAnyWhere = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no action cannot be routed, so it is ignored.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();
            switch (action) {
                case "receive_success":
                    refreshData();
                    break;
                case "send_key":

                    // The progress dialog is dismissed before the key dialog opens, so only one of
                    // them is on screen.
                    if (generateKeyDialog != null && generateKeyDialog.isShowing()) {
                        generateKeyDialog.dismiss();
                        generateKeyDialog = null;
                    }
                    // The same key is used by the message, the share text and the clipboard copy;
                    // a missing extra gives null, which string concatenation prints as "null".
                    String key = intent.getStringExtra("send_key");

                    // This dialog is not stored in a field, and setCancelable(false) means it
                    // closes only through one of its three buttons.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.message_sendanywhere_key) + key)
                            .setCancelable(false)
                            .setPositiveButton(R.string.button_share_key, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The key is shared as plain text through the system chooser,
                                    // with the same wording as the dialog.
                                    Intent intentShare = new Intent(Intent.ACTION_SEND);
                                    intentShare.setType("text/plain");
                                    intentShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_sendanywhere_key) + key);
                                    startActivity(Intent.createChooser(intentShare, getResources().getString(R.string.button_share_key)));
                                }
                            })
                            .setNeutralButton(R.string.button_copy_key, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Copies only the bare key, without the message text, and
                                    // confirms with a toast.
                                    CommonUtils.AppUtils.copyToClipboard(home, key);
                                    CommonUtils.AppUtils.toast(home,
                                                    home.getString(R.string.msg_clipboard));
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                    break;
                case "send_start":
                    // A progress dialog still showing from an earlier send is dismissed before the
                    // new one replaces it in the field.
                    if (generateKeyDialog != null && generateKeyDialog.isShowing()) {
                        generateKeyDialog.dismiss();
                    }
                    generateKeyDialog = new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.message_generating_key)
                            .setPositiveButton(R.string.button_background, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The background button only hides the dialog; the field keeps
                                    // its reference until send_key or send_cancel clears it.
                                    generateKeyDialog.dismiss();
                                }
                            })
                            .create();
                    generateKeyDialog.show();
                    break;
                case "send_cancel":
                    if (generateKeyDialog != null && generateKeyDialog.isShowing()) {
                        generateKeyDialog.dismiss();
                        generateKeyDialog = null;
                    }
                    break;
            }

        }
    };

    @Override
    public void receiveAnywhere(View view, FileInfo fileInfo) {

    }

    @Override
    public void sendAnywhere(List<FileInfo> listFilesSend) {
        // Only regular files are sent: for a selection of DCIM/a.jpg and the folder Music,
        // pathList holds just DCIM/a.jpg.
        ArrayList<String> pathList = new ArrayList<>();
        for (FileInfo fileInfo : listFilesSend) {
            if (!new File(fileInfo.getPath()).isDirectory()) {
                pathList.add(fileInfo.getPath());
            }
        }
        // A selection made only of folders, or an empty one, starts no service and no refresh.
        if (pathList.size() == 0) return;
        Intent intent = new Intent(getActivity(), SendAnyWhereService.class);
        // The service receives the "send_start" action and the file paths under "send_paths".
        intent.setAction("send_start");
        intent.putStringArrayListExtra("send_paths", pathList);
        getActivity().startService(intent);
        refreshData();
    }

    @Override
    public void onClick(View v) {
        // Most buttons show an interstitial first and navigate only in onAdClose; onPreloadAd
        // loads the next ad. When the ad manager is missing, the click returns before navigation
        // and tracking.
        switch (v.getId()) {
            case R.id.btn_image_home:
                if (interstitialAdManager == null) return;
                interstitialAdManager.showAd(new InterstitialAdManager.InterstitialAdListener() {
                    @Override
                    public void onAdClose() {
                        home.updateContent(ImageModelNew.rootFolder());
                    }

                    @Override
                    public void onPreloadAd() {
                        interstitialAdManager.preloadAd();
                    }

                });
                TrackingUtils.subscribeEvent(getContext(), "OPEN_IMAGE_ON_HOME");
                break;
            case R.id.btn_audio_home:
                if (interstitialAdManager == null) return;
                interstitialAdManager.showAd(new InterstitialAdManager.InterstitialAdListener() {
                    @Override
                    public void onAdClose() {
                        home.updateContent(AudioModelNew.rootFolder());
                    }

                    @Override
                    public void onPreloadAd() {
                        interstitialAdManager.preloadAd();
                    }

                });
                TrackingUtils.subscribeEvent(getContext(), "OPEN_AUDIO_ON_HOME");
                break;
            case R.id.btn_video_home:
                if (interstitialAdManager == null) return;
                interstitialAdManager.showAd(new InterstitialAdManager.InterstitialAdListener() {
                    @Override
                    public void onAdClose() {
                        home.updateContent(VideoModelNew.rootFolder());
                    }

                    @Override
                    public void onPreloadAd() {
                        interstitialAdManager.preloadAd();
                    }

                });
                TrackingUtils.subscribeEvent(getContext(), "OPEN_VIDEO_ON_HOME");
                break;
            case R.id.btn_document_home:
                if (interstitialAdManager == null) return;
                interstitialAdManager.showAd(new InterstitialAdManager.InterstitialAdListener() {
                    @Override
                    public void onAdClose() {
                        home.updateContent(DocumentModelNew.rootFolder());
                    }

                    @Override
                    public void onPreloadAd() {
                        interstitialAdManager.preloadAd();
                    }

                });

                TrackingUtils.subscribeEvent(getContext(), "OPEN_DOCUMENT_ON_HOME");
                break;
            case R.id.btn_app_home:
                if (interstitialAdManager == null) return;
                interstitialAdManager.showAd(new InterstitialAdManager.InterstitialAdListener() {
                    @Override
                    public void onAdClose() {
                        home.updateContent(AppModelNew.rootFolder());;
                    }

                    @Override
                    public void onPreloadAd() {
                        interstitialAdManager.preloadAd();
                    }

                });
                TrackingUtils.subscribeEvent(getContext(), "OPEN_APP_ON_HOME");
                break;
            case R.id.btn_download_home:
                if (interstitialAdManager == null) return;
                interstitialAdManager.showAd(new InterstitialAdManager.InterstitialAdListener() {
                    @Override
                    public void onAdClose() {
                        home.updateContent(InternalModelNew.folderDownload());
                    }

                    @Override
                    public void onPreloadAd() {
                        interstitialAdManager.preloadAd();
                    }

                });
                TrackingUtils.subscribeEvent(getContext(), "OPEN_DOWNLOAD_ON_HOME");
                break;
            case R.id.btn_compress_home:
                if (interstitialAdManager == null) return;
                interstitialAdManager.showAd(new InterstitialAdManager.InterstitialAdListener() {
                    @Override
                    public void onAdClose() {
                        home.updateContent(CompressModelNew.rootFolder());
                    }

                    @Override
                    public void onPreloadAd() {
                        interstitialAdManager.preloadAd();
                    }

                });
                TrackingUtils.subscribeEvent(getContext(), "OPEN_COMPRESS_ON_HOME");
                break;
            case R.id.btn_recyclebin_home:
                // Unlike the other category buttons, this event is logged before the ad-manager
                // check, so it is recorded even when the click does nothing more.
                TrackingUtils.subscribeEvent(getContext(), "OPEN_RECYCLER_ON_HOME");
                if (interstitialAdManager == null) return;
                interstitialAdManager.showAd(new InterstitialAdManager.InterstitialAdListener() {
                    @Override
                    public void onAdClose() {
                        home.updateContent(RecycleBinModelNew.rootFolder());
                    }

                    @Override
                    public void onPreloadAd() {
                        interstitialAdManager.preloadAd();
                    }

                });
                break;
            // The SD card opens at once without an ad; updateHomeUI makes this card clickable only
            // when the SD card reports a total size above 0.
            case R.id.ll_sdcard_home:
                TrackingUtils.subscribeEvent(getContext(), "OPEN_SDCARD_ON_HOME");
                home.updateContent(InternalModelNew.folderSDCard(home));
                break;
            case R.id.ll_internal_home:
                // These three cards read the ad manager from the activity on each click instead of
                // using the field.
                if(home == null || home.getInterstitialAd() == null) return;
                home.getInterstitialAd().showAd(new InterstitialAdManager.InterstitialAdListener() {
                    @Override
                    public void onAdClose() {
                        if (home != null) {
                            home.updateContent(InternalModelNew.rootFolder());
                        }
                    }

                    @Override
                    public void onPreloadAd() {
                        if (home != null) {
                            home.getInterstitialAd().preloadAd();
                        }
                    }

                });
                TrackingUtils.subscribeEvent(getContext(), "OPEN_INTERNAL_ON_HOME");
                break;
            case R.id.ll_clound_home:
                if(home == null || home.getInterstitialAd() == null) return;
                home.getInterstitialAd().showAd(new InterstitialAdManager.InterstitialAdListener() {
                    @Override
                    public void onAdClose() {
                        // The cloud card and the PC card open their own activities instead of a
                        // folder in the host activity.
                        Intent intent = new Intent(getActivity(), CloudActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onPreloadAd() {
                        home.getInterstitialAd().preloadAd();
                    }

                });
                TrackingUtils.subscribeEvent(getContext(), "OPEN_CLOUD_ON_HOME");
                break;
            case R.id.ll_pc_home:
                if(home == null || home.getInterstitialAd() == null) return;
                home.getInterstitialAd().showAd(new InterstitialAdManager.InterstitialAdListener() {
                    @Override
                    public void onAdClose() {
                        startActivity(new Intent(home, AndroidWebServiceActivity.class));
                    }

                    @Override
                    public void onPreloadAd() {
                        home.getInterstitialAd().preloadAd();
                    }

                });
                TrackingUtils.subscribeEvent(getContext(), "OPEN_TRANSFER_PC_ON_HOME");
                break;
        }
    }

    private void eventView() {
        // All twelve views share onClick, which tells them apart by view id.
        ivImage.setOnClickListener(this);
        ivAudio.setOnClickListener(this);
        ivVideo.setOnClickListener(this);
        ivDocument.setOnClickListener(this);
        ivApp.setOnClickListener(this);
        ivDownLoad.setOnClickListener(this);
        ivCompress.setOnClickListener(this);
        ivRecycleBin.setOnClickListener(this);
        llSdCardHome.setOnClickListener(this);
        llInternal.setOnClickListener(this);
        llCloud.setOnClickListener(this);
        llPcTransfer.setOnClickListener(this);
    }

    /**
     * ======================= End Override Method =========================
     */

    private void initData() {
        getListDataSearch();
        // Counts come back one type at a time through onCountEvent.
        homePresenter.loadCount();
        // Storage sizes are read directly, and the text views are updated from them at once.
        getMemory();
    }

    // thong ke du lieu o cac the thong tin
    private void getMemory() {
        // A null path means no SD card was found; the SD fields then keep their earlier values.
        String sdCardPath = Utils.getPathSDCard(home);
        // sdcard memory
        if (sdCardPath != null) {
            sizeTotalSdcard = Utils.convertSizeFileToGB(Utils.getTotalMemory(sdCardPath));
            sizeFreeSdcard = Utils.convertSizeFileToGB(Utils.getFreeMemory(sdCardPath));
        }
        // internal memory
        sizeTotalInternal = Utils.convertSizeFileToGB(Utils.getTotalMemory(Environment.getExternalStorageDirectory().getAbsolutePath()));
        // Internal storage here means the primary external storage directory returned by
        // Environment.
        sizeFreeInternal = Utils.convertSizeFileToGB(Utils.getFreeMemory(Environment.getExternalStorageDirectory().getAbsolutePath()));
        // Called last, so the card text uses the sizes just read.
        updateHomeUI();
    }

    /**
     * Builds the root entries shown in search: internal storage always comes first, and the SD
     * card is added only when Utils reports one.
     */
    private List<FileInfo> getListDataSearch(){
        List<FileInfo> listData = new ArrayList<>();
        listData.clear();
        listData.add(new FileInfo(Environment.getExternalStorageDirectory().getAbsolutePath(), home.getString(R.string.txt_internal_storage)));
        if (Utils.isExistSDCard(home))
            listData.add(new FileInfo(Utils.getPathSDCard(home), home.getString(R.string.txt_sdcard)));
        return listData;
    }


    private void updateHomeUI() {
        // The pattern gives two decimals and at least one whole digit: a total of 64 and a free
        // size of 21.5 show "42.50GB/64.00GB", and no card shows "0.00GB/0.00GB". The decimal
        // separator follows the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        String internalUsedStr = "" + decimalFormat.format(sizeTotalInternal - sizeFreeInternal);
        String sdcardUsedStr = "" + decimalFormat.format(sizeTotalSdcard - sizeFreeSdcard);
        tvSdCard.setText(sdcardUsedStr + "GB" + "/" + decimalFormat.format(sizeTotalSdcard) + "GB");
        tvInternal.setText(internalUsedStr + "GB" + "/" + decimalFormat.format(sizeTotalInternal) + "GB");
        // check isExistence sdcard
        if (sizeTotalSdcard <= 0) {
            llSdCardHome.setClickable(false);
        } else {
            llSdCardHome.setClickable(true);
        }
    }



    @Override
    public void onClickChildItem(View view, FileInfo fileInfo) {
        // The popup icon opens the action menu for the single file; tapping the row opens the
        // recent list at that file.
        switch (view.getId()) {
            case R.id.iv_popup_list_recent:
                actionMenuFileCenter.showMenu(view, "file", Arrays.asList(new FileInfo[]{fileInfo}));
                break;
            case R.id.ll_child_recent:
                List<FileInfo> listRecentFile = homePresenter.getListRecentFiles();
                // indexOf depends on FileInfo equality and gives -1 when the file is not in the
                // list; that value is passed on unchanged.
                int currentPos = listRecentFile.indexOf(fileInfo);
                Utils.handleOpenMultiFiles(home, "file_recent", listRecentFile, currentPos, false);
                break;
        }
    }


    @Override
    public void onPasteHere(List<FileInfo> deleteFileItems) {

    }

    @Override
    public void onRenameFileSelected(final FileInfo fileInfo) {
        // rename file
        if (fileInfo != null) {
            mActionWithFileHelper.showDialogRename(home, fileInfo.getPath());
        }
    }

    @Override
    public void onMoveFileSelected(List<FileInfo> listFileMove) {
        // Moving and copying share one picker dialog; true here means move, and copyFileSelected
        // passes false.
        mActionWithFileHelper.showDialogPickerCopy(home, listFileMove, true, "file");
    }

    @Override
    public void copyFileSelected(List<FileInfo> copyItems) {
        mActionWithFileHelper.showDialogPickerCopy(home, copyItems, false,"file");
    }

    @Override
    public void copyToClipBoard(List<FileInfo> fileInfos) {
        // copy file to clipboard
        ClipboardHelper.copyPathToClipboard(home, fileInfos, null);
    }

    @Override
    public void onShareFile(List<FileInfo> fileInfoList) {
        ArrayList<String> listPath = new ArrayList<>();
        for (FileInfo fileInfo : fileInfoList) {
            listPath.add(fileInfo.getPath());
        }
        // An empty selection opens no share sheet.
        if (!listPath.isEmpty())
            Utils.shareMultiFile(home, listPath);

    }

    @Override
    public void onUpdateMark(FileInfo fileInfo) {
        refreshData();
    }

    @Override
    public void onUnMark(List<FileInfo> listFavorites) {
        refreshData();
    }

    @Override
    public void renameBookmark(FileInfo fileInfo) {
        // A renamed favorite comes back through onUpdateMark, which reloads the counts.
        mActionWithFileHelper.showDialogRenameFavorite(home, fileInfo, new FavoriteListener() {
            @Override
            public void onUpdateBookmark(FileInfo fileInfo) {
                onUpdateMark(fileInfo);
            }
        });
    }

    @Override
    public void showProperties(FileInfo fileInfo) {
        mActionWithFileHelper.showDialogProperties(fileInfo, "file", home);
    }

    @Override
    public void onOpenWith(FileInfo fileInfo) {
        // The true flag is passed to Utils.handleOpenFile for the "open with" action, where the
        // plain open in onOpenFile goes through handleOpenMultiFiles instead.
        Utils.handleOpenFile(new File(fileInfo.getPath()), home, true);
    }

    @Override
    public void onSetRingtone(FileInfo fileInfo) {
        // The ringtone is set only when the write-settings check returns true; otherwise nothing
        // changes here.
        if (RingtoneUtils.checkSystemWritePermission(home, fileInfo.getPath())) {
            RingtoneUtils.setRingtone(home, fileInfo.getPath(), mActionWithFileHelper);
        }
    }

    @Override
    public boolean isSelectable() {
        // The home screen never offers item selection.
        return false;
    }

    @Override
    @Deprecated
    public void selectItem(boolean isItemChecked) {

    }

    @Deprecated
    public void deleteItemsSelected() {

    }

    @Override
    public void onRestoreRecycleBin(List<FileInfo> listFavorites) {

    }

    @Override
    public boolean isInBookMark(FileInfo fileInfo) {
        // No file on this screen is reported as bookmarked.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result of the SD-card folder picker. A tree URI that passes Utils.checkPermissionSDCard
        // has its read and write access persisted across reboots, is saved under "TREE_URI" and
        // resumes the pending action; any other choice shows a toast asking for the SD-card root.
        if (requestCode == Constants.REQUEST_CODE_GRANT_URI_PERMISSION && resultCode == Activity.RESULT_OK) {
            // Read only after RESULT_OK is confirmed in the condition above.
            Uri treeUri = data.getData();

            AppLogger.logInfo("Handle treeUri : " + treeUri.toString());

            if (FileUtils.isTreeUri(treeUri.toString()) && Utils.checkPermissionSDCard(getActivity(), treeUri)) {
                // persist access permissions after device reboot
                getContext().grantUriPermission(getContext().getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // requestPermission reads this key to decide whether the picker is needed again.
                CommonUtils.AppUtils.put(getContext(), "TREE_URI", treeUri.toString());

                if (mActionWithFileHelper != null)
                    mActionWithFileHelper.actionWithTreeUri(getContext());

            } else {
                CommonUtils.AppUtils.toast(getContext(),
                        getContext().getString(R.string.txt_alert_choose_root_sdcard));
            }

        }

        // On Android 6.0 and above a toast about the ringtone permission appears after returning
        // from the write-settings screen, whatever the user chose there.
        if(requestCode == Constants.REQUEST_CODE_GRANT_WRITE_SETTINGS_PERMISSION){
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                CommonUtils.AppUtils.toast(home, getString(R.string.msg_set_permission_ring_tone));
            }
        }
    }

    @Override
    public void updateListOrGirdView() {

    }

    @Override
    public void sortFile(View view) {

    }

    @Override
    public void onCountEvent(HomePresenter.CountObject countObject) {
        // Each type string sets one count view; "favorite" and unknown types change nothing.
        switch (countObject.type) {
            case "image":
                tvCountImage.setText(String.valueOf(countObject.count));
                break;
            case "audio":
                tvCountAudio.setText(String.valueOf(countObject.count));
                break;
            case "video":
                tvCountVideo.setText(String.valueOf(countObject.count));
                break;
            case "document":
                tvCountDocument.setText(String.valueOf(countObject.count));
                break;
            case "app":
                tvCountApp.setText(String.valueOf(countObject.count));
                break;
            case "file_download":
                tvCountDownload.setText(String.valueOf(countObject.count));
                break;
            case "compress":
                tvCountCompress.setText(String.valueOf(countObject.count));
                break;
            case "recycler_bin":
                tvCountRecycleBin.setText(String.valueOf(countObject.count));
                break;
            case "favorite":
                break;
            case "file_recent":
                // Recent files arrive as date headers plus a map from header to files.
                List<String> headerList = homePresenter.getListRecentHeader();
                HashMap<String, List<FileInfo>> listDataChild = homePresenter.getListRecentMap();
                List<GroupRecentFiles> groupRecentFilesList = new ArrayList<>();
                try {
                    for (int i = 0; i < headerList.size(); i++) {
                        String dateGroup = headerList.get(i);
                        // A header with no entry in the map gives a group with a null list; any
                        // exception in the loop is logged and stops the grouping.
                        groupRecentFilesList.add(new GroupRecentFiles(dateGroup, listDataChild.get(dateGroup)));
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
        }
    }

    @Override
    public void setListFileHome(List<FileInfo> listSDCard, List<FileInfo> listInternal) {
    }

    @Override
    public void setDataRecentFile(HashMap<String, List<FileInfo>> listDataChild, List<String> headerList) {
    }

    @Override
    public void onUnSelectFile() {

    }

    @Override
    public void onSelectFile(FileInfo menuList) {
    }

    @Override
    public void onOpenFile(View view, FileInfo fileInfo) {
        // A null or empty path is ignored, so nothing opens.
        if (fileInfo.getPath() != null && !fileInfo.getPath().isEmpty()) {
            // The file opens inside the full recent list, at its own position, so the viewer can
            // move to the other recent files.
            List<FileInfo> listRecentFile = homePresenter.getListRecentFiles();
            int currentPos = listRecentFile.indexOf(fileInfo);
            Utils.handleOpenMultiFiles(home, "file_recent", listRecentFile, currentPos, false);
        }
    }

    @Override
    public void refreshList(String type, final List<FileInfo> listFileFavorites) {
    }

    @Override
    public void onOpenContainerFolder(FileInfo fileInfo) {
        // Opens the folder that holds the file: for /storage/emulated/0/DCIM/a.jpg it shows DCIM.
        // A path with no parent makes getParentFile return null, and the exception is caught and
        // logged.
        try {
            File parentFileInfo = new File(fileInfo.getPath());
            FileInfo file = new FileInfo();
            file.setName(parentFileInfo.getParentFile().getName());
            file.setPath(parentFileInfo.getParentFile().getAbsolutePath());
            file.isDirectory = true;
            // Marked as a directory of type "folder" so the host activity shows it as a folder
            // listing.
            file.setType("folder");
            home.updateContent(file);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onExtractFile(FileInfo fileInfo) {
        // Extraction starts only after the helper's confirm dialog.
        mActionWithFileHelper.showDialogExtractConfirm(home, fileInfo.getPath());
    }

    @Override
    public void closeLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void requestPermission() {
        // When a tree URI is already saved, the pending action goes ahead with it; otherwise the
        // SD-card introduction is shown to pick one.
        if (!CommonUtils.AppUtils.get(getContext(), "TREE_URI", "").isEmpty()) {
            if (mActionWithFileHelper != null)
                mActionWithFileHelper.actionWithTreeUri(getContext());
        } else {
            ViewUtils.showIntroductionSDCard(home, this, introductionSDCardView);
        }
    }

    private void checkAndShowSDCardPermission() {
        // The SD-card introduction is shown only when a card exists and no tree-URI permission
        // covers it.
        if (Utils.isExistSDCard(home) && !FileUtils.isHavePermissionWithTreeUri(home)) {
            ViewUtils.showIntroductionSDCard(home, this, introductionSDCardView);;
        }
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void onSetWallPaper(final FileInfo fileInfo) {
        // Setting the wallpaper runs on the AsyncTask thread pool; the success toast is shown on
        // the main thread once doInBackground returns.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                mActionWithFileHelper.setWallPaperAtFile(home, fileInfo);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                CommonUtils.AppUtils.toast(home, home.getString(R.string.lbl_set_wallpaper_successfully));
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLogger.logInfo("onRequestPermissionsResult");
        switch (requestCode) {
            // Storage permission result. When granted, data is loaded, the file observer is
            // started and SD-card access is checked; when denied, or the request was cancelled and
            // grantResults is empty, a toast is shown.
            case 1003:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initData();
                    Intent intent = new Intent(home, FileObserverService.class);
                    this.home.startService(intent);
                    checkAndShowSDCardPermission();
                } else {
                    CommonUtils.AppUtils.toast(home, home.getString(R.string.lbl_alert_storage_permission_denied));
                }
                break;
        }
        // The super call is made for every request code, including those not handled in the
        // switch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
