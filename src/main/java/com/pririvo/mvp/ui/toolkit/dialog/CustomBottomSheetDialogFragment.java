/*
 * A bottom sheet that lists TypeBean options and reports the one the user picks. The caller must
 * call setData and setTitle before the sheet is shown, because setupDialog reads sortBeans and
 * title once to build the list. Picking an unselected row moves the selected flag onto that row
 * alone. It then reports the row's type through OnDialogInfoListener.onTypeChanged and dismisses
 * the sheet. onDestroy always calls onDismiss on the listener, whether or not a type was picked.
 * The sheet also closes when it is dragged fully down.
 */
package com.pririvo.mvp.ui.toolkit.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririvo.mvp.ui.toolkit.bean.TypeBean;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.valrinor.filemanager.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

public class CustomBottomSheetDialogFragment extends BottomSheetDialogFragment implements  View.OnClickListener {
    public BottomSheetBehavior mBehavior;

    public RecyclerView mRv;
    public List<TypeBean> sortBeans;
    public int mMaxHeight;


    public Context mContext;
    public OnDialogInfoListener mOnDialogInfoListener;
    public SortAdapter sortAdapter;
    public int currentType;
    public TextView mTypeTv;
    public String title;
    public View mBottomSheet;
    public int mPeekHeight;


    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.setCanceledOnTouchOutside(true);
        // mContext must already be set at this point; onAttach sets it before the dialog is built.
        // The RecyclerView and adapter depend on it.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_large_file_sort, null);
        initView(contentView);
        initData();
        dialog.setContentView(contentView);

        // design_bottom_sheet is the Material container that wraps the content. Its behavior
        // object controls dragging and hiding.
        mBottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        mBehavior = BottomSheetBehavior.from(mBottomSheet);

        mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // hide and close once the sheet has been slid fully down
                if (null != mBottomSheet && -1 == (int) slideOffset) {
                    mBottomSheet.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            }
        });
    }

    private void initData() {
    }

    private void initView(View contentView) {
        mRv = (RecyclerView) contentView.findViewById(R.id.rv_big_file_select_type);
        mTypeTv = (TextView) contentView.findViewById(R.id.tv_select_type);
        if (!TextUtils.isEmpty(title)) {
            mTypeTv.setText(title);
        }
        mRv.setLayoutManager(new LinearLayoutManager(mContext));
        sortAdapter = new SortAdapter(mContext, sortBeans);
        sortAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick( BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // This guards against a null list, or a click position that is past the end of the
                // list.
                if(sortBeans == null || position >= sortBeans.size()){
                    return;
                }
                TypeBean typeBean = sortBeans.get(position);
                // Tapping the row that is already selected does nothing, and the sheet stays open.
                if (typeBean.isSelected()) {
                    return;
                }
                typeBean.setSelected(true);
                // This clears every other selected flag, so exactly one bean is selected
                // afterwards. For example, if index 2 was selected and index 0 is tapped, index 0
                // is set and index 2 is cleared.
                for (int i = 0; i < sortBeans.size(); i++) {
                    if (i != position) {
                        if (sortBeans.get(i).isSelected()) {
                            sortBeans.get(i).setSelected(false);
                        }
                    }
                }
                if (null != mOnDialogInfoListener) {
                    mOnDialogInfoListener.onTypeChanged(typeBean.getType());
                }
                // The adapter is not refreshed, because the sheet closes straight away. The
                // changed flags stay in the caller's list.
                dismiss();
            }
        });
        mRv.setAdapter(sortAdapter);
    }

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = R.style.ActivityDialogTheme;
        // The style must be set in onCreate, before the dialog is created, for the theme to take
        // effect.
        setStyle(STYLE_NORMAL, theme );
    }

    public void setOnDialogInfoListener(OnDialogInfoListener mOnDialogInfoListener) {
        this.mOnDialogInfoListener = mOnDialogInfoListener;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // This fires on every destroy, whether the sheet closed after a pick, a drag or an outside
        // tap.
        if (null != mOnDialogInfoListener) {
            mOnDialogInfoListener.onDismiss();
        }
    }

    public void setData(List<TypeBean> sortBeans) {
        this.sortBeans = sortBeans;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public interface OnDialogInfoListener {
        public void onDismiss();

        public void onTypeChanged(int type);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_layout) {
            dismiss();
        }
    }
}
