package com.obtazo.talent.supports.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter;
import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapterFactory;
import com.obtazo.talent.supports.recycler.binder.LoadMoreBinder;
import com.obtazo.talent.supports.recycler.binder.ViewInjector;
import com.obtazo.talent.supports.recycler.binder.ViewTypeCreator;
import com.obtazo.talent.supports.recycler.decoration.LinearDecoration;
import com.obtazo.talent.supports.recycler.holder.ViewTypeHolder;
import com.valrinor.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Creates a view of the given class for its rows. */
    private static ViewTypeCreator<Object> creator(final boolean button) {
        return new ViewTypeCreator<Object>() {
            @Override
            public ViewTypeHolder onCreateViewHolder(RecyclerAdapter<Object> adapter, ViewGroup parent) {
                TextView view = button ? new Button(parent.getContext()) : new TextView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new ViewTypeHolder(view);
            }
        };
    }

    private static <D> ViewInjector.Any<D> text(final String prefix) {
        return new ViewInjector.Any<D>() {
            @Override
            public void onBindViewHolder(RecyclerAdapter<Object> adapter, D data, ViewTypeHolder holder, List<Object> payloads) {
                ((TextView) holder.itemView).setText(prefix + data);
            }

            @Override
            public void onUnbindViewHolder(RecyclerAdapter<Object> adapter, ViewTypeHolder holder) {
            }
        };
    }

    private RecyclerView laidOut(RecyclerAdapter<Object> adapter, RecyclerView.ItemDecoration decoration) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        if (decoration != null) {
            list.addItemDecoration(decoration);
        }
        adapter.attachTo(list);
        adapter.refreshData(Arrays.<Object>asList("a", 1, "b"));
        list.setItemAnimator(null);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private static RecyclerAdapter<Object> adapter(LoadMoreBinder.LoadMoreListener listener) {
        return RecyclerAdapterFactory.asMultiClass()
                .register(String.class, creator(false), RecyclerAdapterTest.<String>text("S:"))
                .register(Integer.class, creator(true), RecyclerAdapterTest.<Integer>text("I:"))
                .enableLoadMore()
                .setLoadMoreListener(listener)
                .adapt();
    }

    private static void assertFooter(RecyclerView list, int loading, int completed) {
        View footer = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(loading, footer.findViewById(R.id.id_state_loading).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.id_state_error).getVisibility());
        assertEquals(completed, footer.findViewById(R.id.id_state_completed).getVisibility());
    }

    @Test
    public void bindsTwoViewTypesAndTheLoadMoreRow() {
        RecyclerAdapter<Object> adapter = adapter(() -> true);
        RecyclerView list = laidOut(adapter, null);

        assertEquals(4, list.getChildCount());
        assertEquals("S:a", ((TextView) list.getChildAt(0)).getText().toString());
        assertTrue(list.getChildAt(1) instanceof Button);
        assertEquals("I:1", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("S:b", ((TextView) list.getChildAt(2)).getText().toString());
        // The listener started loading; once told it is complete, the row shows the end text.
        assertFooter(list, View.VISIBLE, View.GONE);
        adapter.markLoadMoreCompleted(LoadMoreBinder.STATE_COMPLETE);
        layout(list);
        assertFooter(list, View.GONE, View.VISIBLE);
    }

    @Test
    public void linearDecorationOffsets() {
        RecyclerView list = laidOut(adapter(() -> false), new LinearDecoration.Builder(RecyclerView.VERTICAL)
                .size(8).color(0xFF000000).header(0, 20).build());

        assertEquals(20, list.getChildAt(0).getTop());
        assertEquals(20 + 50 + 8, list.getChildAt(1).getTop());
        assertEquals(20 + 2 * (50 + 8), list.getChildAt(2).getTop());
        // No gap after the last row.
        assertEquals(0, list.getLayoutManager().getBottomDecorationHeight(list.getChildAt(3)));
        assertEquals(8, list.getLayoutManager().getBottomDecorationHeight(list.getChildAt(2)));
    }
}
