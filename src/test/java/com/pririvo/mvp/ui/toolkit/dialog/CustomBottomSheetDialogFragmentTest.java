/*
 * Shows CustomBottomSheetDialogFragment with two sort types and lays out its RecyclerView so the
 * rows' texts can be read. Clicking the unselected type must report that type once through
 * OnDialogInfoListener, move the selected flag in the caller's list and dismiss the sheet.
 */
package com.pririvo.mvp.ui.toolkit.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pririvo.mvp.ui.toolkit.bean.TypeBean;
import com.valrinor.filemanager.StartAppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomBottomSheetDialogFragmentTest {

    @Test
    public void pickingAnotherSortTypeReportsItAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Name (type 1) starts selected and Size (type 2) does not. The same objects are checked
        // afterwards, so the sheet must change their flags in place.
        List<TypeBean> types = new ArrayList<>(Arrays.asList(new TypeBean("Name", 1, true), new TypeBean("Size", 2, false)));
        final List<Integer> picked = new ArrayList<>();
        CustomBottomSheetDialogFragment sheet = new CustomBottomSheetDialogFragment();
        sheet.setTitle("Sort by");
        sheet.setData(types);
        sheet.setOnDialogInfoListener(new CustomBottomSheetDialogFragment.OnDialogInfoListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onTypeChanged(int type) {
                picked.add(type);
            }
        });
        sheet.show(activity.getSupportFragmentManager(), "sort");
        // Idling runs the fragment transaction queued by show, so mRv exists when it is read
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = sheet.mRv;
        // A fixed measure and layout at 1080 by 1000 px makes the list create its row views so
        // visibleTexts can read them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1000);
        assertEquals(Arrays.asList("Name", "Size"), StartAppTest.visibleTexts(list));

        // Clicking the Size row must report type 2 exactly once and move the selection from Name
        // to Size. It must also dismiss the sheet, which after idling is no longer added.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(2), picked);
        assertTrue(types.get(1).isSelected());
        assertFalse(types.get(0).isSelected());
        assertFalse(sheet.isAdded());
    }
}
