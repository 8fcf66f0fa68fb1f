/*
 * Runs the file search screen. It gets a start path, a content type and a flag through the intent,
 * and gets the full and initial file lists through SearchCache. onCreate binds views, wires clicks
 * and the text watcher, and loads the lists, scanning the path on a background task when the flag
 * is false. It then builds the SearchAdapter. Each typed change runs the adapter's filter, which
 * calls back onResultListData to toggle the empty-result text. Row clicks send folders and zip
 * files to HomeActivity and other files to Utils.handleOpenMultiFiles, and onDestroy empties the
 * shared cache.
 */
package com.valrinor.filemanager.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.BaseActivity;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements ItemSearchListener, View.OnClickListener {
    /**
     * Intent extra keys, read back in initDataSearch.
     */
    public static final String FILE_PATH = "file_path";
    public static final String CONTENT_TYPE = "content_type";
    public static final String ALL_DATA_AVAILABLE = "all_data_available";
    public Context mContext;

    public LinearLayout llBannerSearch;
    public FrameLayout frBackSearch;
    public EditText etInputSearch;
    public FrameLayout btnMiniClose;
    public RecyclerView rvListSearch;
    public ProgressBar progressBarSearch;
    public SearchAdapter adapterSearch;
    public TextView tvNoResult;

    /**
     * Every file the query is matched against, taken from the cache or from the background scan.
     */
    public List<FileInfo> listAllFiles = new ArrayList<>();
    /**
     * Files shown while the query is empty.
     */
    public List<FileInfo> listInstanceFiles = new ArrayList<>();

    public String currentPath = "";
    public String contentType;
    /**
     * When false, initDataSearch rescans currentPath instead of using only the cached full list.
     */
    public boolean isAllDataAvailable;

    /**
     * Only the path, type and flag travel in the intent. Both lists go through the SearchCache
     * singleton by reference, so they are put there before the new activity reads them in
     * onCreate.
     */
    public static void startActivity(Context context, String path, String contentType, List<FileInfo> listFilesBackup,
                                     List<FileInfo> listInstanceFilesBackup, boolean isAllDataAvailable) {

        Intent intent = new Intent(context, SearchActivity.class);
        Bundle bundle = new Bundle();

        intent.putExtra(FILE_PATH, path);
        intent.putExtra(CONTENT_TYPE, contentType);
        intent.putExtra(ALL_DATA_AVAILABLE, isAllDataAvailable);

        SearchCache.getInstances().putListFileCache(listFilesBackup, listInstanceFilesBackup);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // mContext is later passed to the adapter and layout manager. The steps below keep their
        // order because execute in initDataSearch runs onPreExecute at once, which touches
        // rvListSearch and progressBarSearch, so initViews must come first. The adapter can be
        // made last because onPostExecute and the text watcher only run after onCreate returns.
        mContext = this;

        // anhXa
        initViews();

        // event
        eventViews();

        // Data
        initDataSearch();

        // Adapter
        initRecyclerViews();



    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        llBannerSearch = (LinearLayout) findViewById(R.id.ll_banner_search);
        frBackSearch = (FrameLayout) findViewById(R.id.fr_back_search);
        etInputSearch = (EditText) findViewById(R.id.et_input_search);
        btnMiniClose = (FrameLayout) findViewById(R.id.fr_close_search);
        rvListSearch = (RecyclerView) findViewById(R.id.rv_list_search);
        progressBarSearch = (ProgressBar) findViewById(R.id.progressbar_search);
        tvNoResult = (TextView) findViewById(R.id.tv_no_result);
    }

    private void eventViews() {
        frBackSearch.setOnClickListener(this);
        btnMiniClose.setOnClickListener(this);

        // Each text change shows or hides the clear button and filters the adapter. adapterSearch
        // is set in initRecyclerViews before any typing can happen.
        etInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().isEmpty())
                    btnMiniClose.setVisibility(View.GONE);
                else
                    btnMiniClose.setVisibility(View.VISIBLE);

                // The filter runs off the main thread, and its result arrives in the adapter's
                // publishResults, which then calls onResultListData.
                adapterSearch.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @SuppressLint("StaticFieldLeak")
    private void initDataSearch() {
        // Without extras the fields keep their defaults, so isAllDataAvailable stays false and the
        // scan below runs on the empty currentPath.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();

            currentPath = bundle.getString(FILE_PATH);
            contentType = bundle.getString(CONTENT_TYPE);
            // A missing flag reads as false, which forces the scan.
            isAllDataAvailable = bundle.getBoolean(ALL_DATA_AVAILABLE, false);

            listAllFiles = SearchCache.getInstances().getListAllFiles();
            if (listAllFiles == null) {
                // Nothing cached: rebuilt below from currentPath (empty when no path was given).
                listAllFiles = new ArrayList<>();
                isAllDataAvailable = false;
            }

            AppLogger.error("Data size : " + listAllFiles.size());

            // This is also null after clearCacheSearch. An empty list then means no rows show
            // until the user types.
            listInstanceFiles = SearchCache.getInstances().getListInstanceFiles();
            if (listInstanceFiles == null) {
                listInstanceFiles = new ArrayList<>();
            }
        }

        // The scan replaces listAllFiles entirely, whatever the cache held.
        if (!isAllDataAvailable) {
            new AsyncTask<String, Void, List<FileInfo>>() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    // This runs on the calling thread inside execute and hides the list behind the
                    // spinner until the scan ends.
                    rvListSearch.setVisibility(View.INVISIBLE);
                    progressBarSearch.setVisibility(View.VISIBLE);
                }

                @Override
                public List<FileInfo> doInBackground(String... strings) {
                    // strings[0] is currentPath, passed to execute below.
                    return Utils.getTreeListFileAndFolder(strings[0]);
                }

                @Override
                public void onPostExecute(List<FileInfo> list) {
                    super.onPostExecute(list);

                    listAllFiles = list;

                    // This swaps the adapter's match source and clears its stored query. The rows
                    // on screen change only when the filter next runs.
                    adapterSearch.onListDataSearch(listAllFiles);
                    rvListSearch.setVisibility(View.VISIBLE);
                    progressBarSearch.setVisibility(View.INVISIBLE);
                }
            }.execute(currentPath);
        }
    }

    private void initRecyclerViews() {
        adapterSearch = new SearchAdapter(mContext, this)
                .onListInstanceFiles(listInstanceFiles)
                .onListDataSearch(listAllFiles);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rvListSearch.setLayoutManager(linearLayoutManager);
        rvListSearch.setItemAnimator(new DefaultItemAnimator());
        rvListSearch.setAdapter(adapterSearch);
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen. Close clears the field, and through the text watcher that hides
        // the button and refilters with an empty query, which brings back the initial files.
        switch (view.getId()) {
            case R.id.fr_back_search: {
                finish();
                break;
            }
            case R.id.fr_close_search: {
                etInputSearch.setText("");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClickSearch(View view, int position) {
        // This is null for a position outside the filtered list, such as the -1 a detached holder
        // reports.
        FileInfo file = adapterSearch.getItemAtPosition(position);
        if (file == null) return;
        String curentPath = file.getPath();
        File currentFile = new File(curentPath);

        // Folders open in HomeActivity at their own path, and zip files open it at the folder
        // holding them. Any other file is opened with the whole filtered list and the clicked
        // position.
        if (currentFile.isDirectory()) {
            Intent intentSearch = new Intent(SearchActivity.this, HomeActivity.class);
            intentSearch.setAction("ACTION_OPEN_FILE");
            intentSearch.putExtra("KEY_PATH_FILE", curentPath);
            startActivity(intentSearch);

        } else if (Utils.isZipFile(currentFile.getName())) {
            Intent intent = new Intent(SearchActivity.this, HomeActivity.class);
            intent.setAction("ACTION_OPEN_FILE");
            intent.putExtra("KEY_PATH_FILE", currentFile.getParent());
            startActivity(intent);

        } else {
            Utils.handleOpenMultiFiles(this, "file", adapterSearch.getCurrentData(), position, false);
        }
    }

    @Override
    public void onDestroy() {
        // The cache lists become null here, and initDataSearch treats null as empty on a later
        // launch that does not refill them.
        SearchCache.getInstances().clearCacheSearch();
        super.onDestroy();
    }

    @Override
    public void onResultListData(List<FileInfo> listResult) {
        // Called from publishResults with each filter outcome. An empty list shows the no-result
        // text.
        if (listResult.size() == 0) {
            tvNoResult.setVisibility(View.VISIBLE);
        } else {
            tvNoResult.setVisibility(View.GONE);
        }
    }
}
