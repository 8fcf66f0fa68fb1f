/*
 * Displays one introduction page. The position stored in the arguments by newInstance selects
 * matching entries from two parallel arrays of images and descriptions, and the top icon appears
 * only on the first page. Without arguments, position stays 0.
 */
package com.valrinor.filemanager.ui.main.introduction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrinor.filemanager.R;

public class IntroductionSDCardFragment extends Fragment {
    public static final String POSITION = "position";
    public ImageView ivIntroductionContent;
    public ImageView ivIcon;
    public TextView tvDescription;
    public int position = 0;

    /**
     * Both arrays are indexed by position in the same order, so position must be 0 to 2;
     * IntroductionAdapter only asks for those three.
     */
    public int[] introContent = new int[]{R.drawable.intro_sdcard_01, R.drawable.intro_sdcard_02, R.drawable.intro_sdcard_03};
    public int[] introDescription = new int[]{R.string.lbl_description_intro_1, R.string.lbl_description_intro_2, R.string.lbl_description_intro_3};

    public static IntroductionSDCardFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(POSITION, page);
        IntroductionSDCardFragment fragment = new IntroductionSDCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(POSITION)) {
                position = bundle.getInt(POSITION);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_introduction_sdcard, container, false);
        ivIcon = rootView.findViewById(R.id.iv_introduction_icon);
        ivIntroductionContent = rootView.findViewById(R.id.iv_introduction_content);
        tvDescription = rootView.findViewById(R.id.tv_description);

        ivIcon.setVisibility(View.VISIBLE);
        // Example: position 1 hides the icon and shows intro_sdcard_02 with
        // lbl_description_intro_2.
        if (position > 0) {
            ivIcon.setVisibility(View.GONE);
        }

        ivIntroductionContent.setImageResource(introContent[position]);
        tvDescription.setText(introDescription[position]);
        return rootView;
    }
}
