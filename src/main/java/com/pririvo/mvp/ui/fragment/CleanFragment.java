/*
 * Home cleaning card that shows a junk-size headline and storage usage; both its click view and
 * its clean button open CleanActivity. onCreate registers with EventBus and onDestroy unregisters,
 * so the two main-thread subscribers get events only between those calls. Each resume picks the
 * headline from the stored clean count and last clean time. It shows a fixed text after a delay,
 * or storage usage if a clean ran within the hour, or else it starts a CleanPresenter once.
 * endScan writes a scanned byte total into the headline.
 */
package com.pririvo.mvp.ui.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvo.app.event.CleanSuccessEvent;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CustomTypefaceSpan;
import com.pririvo.mvp.model.entity.MessageEvent;
import com.pririvo.mvp.ui.LoadPointTextView;
import com.pririvo.mvp.ui.hiboard.cleaner.SizeFormatter;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanContract;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanPresenter;
import com.pririvo.mvp.ui.hiboard.utils.StorageQueryUtil;
import com.valrinor.filemanager.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CleanFragment extends BaseFragment {
    public View clickView;
    public LoadPointTextView loadPointTextView;
    public TextView mJunkTextView;
    public TextView percent, text;
    public ImageView startClean;
    /**
     * Byte thresholds: 30 * 1048576 = 31457280 (30 MiB) and 300 * 1048576 = 314572800, both within
     * int range.
     */
    public static final int JUNK_VALUE1 = 30 * 1048576;
    public static final int JUNK_VALUE2 = 300 * 1048576;
    public static int GREENCOLOR = Color.parseColor("#39C086");
    public static int REDCOLOR = Color.parseColor("#eb5a1e");
    public static int YELLOWCOLOR = Color.parseColor("#ef9b25");
    public boolean isDoCleanGuide;
    /**
     * Starts as TYPE_NONE; isCleanEndStatus compares it with TYPE_CLEAN3.
     */
    public int currentStatus = ICleanStatus.TYPE_NONE;

    private void changeEndScanUI(long mTotalSize) {
        SizeFormatter.UnitSize mJunkSizeUnitsTotal = SizeFormatter.format(mTotalSize);
        String mTotalClean = mJunkSizeUnitsTotal.size;
        String mTotalCleanUnit = mJunkSizeUnitsTotal.unit;
        // mContext comes from getActivity() in onCreate, so the headline is left unchanged when it
        // is null.
        if (mContext != null) {
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "roboto_bold.ttf");
            SpannableStringBuilder builder = new SpannableStringBuilder(mTotalClean + mTotalCleanUnit + " " + mContext.getString(R.string.junkfound));
            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", typeface);
            // The bold span covers only number plus unit; for "12.5" and "MB" it spans the first
            // six characters, leaving the space and the suffix in the normal face.
            builder.setSpan(typefaceSpan, 0, mTotalClean.length() + mTotalCleanUnit.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            loadPointTextView.stopLoadingAnim();
            mJunkTextView.setText(builder);
        }
    }

    public boolean isCleanEndStatus() {
        return currentStatus == ICleanStatus.TYPE_CLEAN3;
    }

    private void initView(View view) {
        clickView = view.findViewById(R.id.click_view);
        // Both tap targets go through startCleanJunk, so they launch the same screen.
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCleanJunk();
            }
        });
        loadPointTextView = (LoadPointTextView) view.findViewById(R.id.tv_load_point_txt);
        mJunkTextView = (TextView) view.findViewById(R.id.junk_textview);
        // The scanning text and loading animation stay until a later step calls stopLoadingAnim
        // and replaces the text.
        mJunkTextView.setText(getText(R.string.scanning_txt));
        loadPointTextView.startLoadingAnim();

        percent = (TextView) view.findViewById(R.id.percent);
        text = (TextView) view.findViewById(R.id.text);
        startClean = (ImageView) view.findViewById(R.id.clean);
        startClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCleanJunk();
            }
        });
        updatePercent();
    }

    private void updatePercent() {
        // Returns quietly if the views are not yet bound.
        if (text == null || percent == null)
            return;
        text.setText(StorageQueryUtil.queryWithStorageManager(mContext,true));
        // The fraction is scaled before truncation, so 0.4567 becomes 45 and shows as "45%".
        percent.setText((int) (StorageQueryUtil.queryPercentWithStorageManager(mContext)*100) + "%");

    }

    public void endScan(long totalSize) {
        Log.e("gtf", "endScan: "+totalSize);
        isCleanEndStatus();
        changeEndScanUI(totalSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy; the subscribers need the views
        // from onCreateView to be present when an event arrives.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("gtf", "onCreateView: clean");
        // Inflated with a null root, so the layout's root parameters are not resolved against any
        // container.
        View view = inflater.inflate(R.layout.fragment_clean, null, false);
        initView(view);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.e("gtf", "onDestroy: clean");
        if (loadPointTextView != null)
            loadPointTextView.stopLoadingAnim();

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanSuccessEvent event) {
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("gtf", "onResume: clean");
        // A clean count of zero gets a fixed placeholder headline after 3500 ms instead of a real
        // scan.
        if (Preferences.getCleanCounts(mContext) == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable can fire after the fragment has left its activity, so it stops
                    // when there is no activity.
                    if (getActivity() == null)
                        return;
                    Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "roboto_bold.ttf");
                    SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.txt_2_1) + getString(R.string.sizeUnit_Gb) + " " + mContext.getString(R.string.junkfound));
                    CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", typeface);
                    // Bolds the first five characters of the placeholder.
                    builder.setSpan(typefaceSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    loadPointTextView.stopLoadingAnim();
                    // Does not overwrite the headline once the status is TYPE_CLEAN3.
                    if (!isCleanEndStatus())
                        mJunkTextView.setText(builder);
                }
            }, 3500);
        } else if ((System.currentTimeMillis() / 1000) - Preferences.getCleanTime(mContext) <= 3600) {
            loadPointTextView.stopLoadingAnim();
            mJunkTextView.setText(mContext.getText(R.string.scanning_txt));
            updatePercent();
        } else {
            // The flag limits the presenter start to once per fragment instance, however often
            // onResume runs; the host activity must implement CleanContract.UI or the cast fails.
            if (!isDoCleanGuide) {
                isDoCleanGuide = true;
                new CleanPresenter((CleanContract.UI) getActivity()).start();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only the "update" message is handled; it resets the headline and refreshes the storage
        // figures.
        if ("update".equals(event.getMessage())) {
            loadPointTextView.stopLoadingAnim();
            mJunkTextView.setText(mContext.getText(R.string.scanning_txt));
            updatePercent();
        }
    }

    public void startCleanJunk() {
        // Passes "home" and the current time in milliseconds along to CleanActivity.
        CleanActivity.launch(mContext, "home", System.currentTimeMillis());
    }

    public String getCurrentFragmentName() {
        // Fixed name, so it stays the same even if the class is renamed.
        return "cleanFragment";
    }

    /**
     * Status codes; TYPE_NONE (-1) is the initial state and TYPE_CLEAN3 marks the end state.
     */
    public interface ICleanStatus {
        int TYPE_CLEAN1 = 0;
        int TYPE_CLEAN2 = 1;
        int TYPE_CLEAN3 = 2;
        int TYPE_NONE = -1;
    }
}
