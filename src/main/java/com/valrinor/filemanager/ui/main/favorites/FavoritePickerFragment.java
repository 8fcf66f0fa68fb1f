/*
 * Screen for picking files to add to favorites. It drives three mutually exclusive views (list,
 * progress bar, empty message) from the load callbacks of a BaseFilePresenter, which starts at the
 * picker root built by FavoritePickerModelNew.rootLocal. While the fragment is resumed, it
 * registers itself with the hosting HomeActivity as the action listener. Back presses go to the
 * presenter, and the menu's done item pops the fragment back stack. The order onCreateView, then
 * onResume matters: the action-bar title read in onResume comes from the presenter model set
 * during view creation.
 */
package com.valrinor.filemanager.ui.main.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.view.ActionMode;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.v2.BaseFileFragmentActionListener;
import com.valrinor.filemanager.ui.base.v2.BaseFilePresenter;
import com.valrinor.filemanager.ui.base.v2.OnDataViewListener;
import com.valrinor.filemanager.ui.main.HomeActivity;

import java.util.List;

public class FavoritePickerFragment extends Fragment implements OnDataViewListener, OnMenuClickListener, BaseFileFragmentActionListener {

    public RecyclerView recyclerView;
    public ProgressBar loadingBar;
    public LinearLayout emptyView;
    public TextView emptyTitle;
    public RelativeLayout emptyAd;
    public ActionMode actionMode;
    public BaseFilePresenter presenter;
    /**
     * Set in onCreateView by casting the activity. onPause, onResume and the done-menu handler all
     * depend on it.
     */
    public HomeActivity home;


    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public FavoritePickerFragment() {

    }

    @Override
    public boolean onBackPress() {
        // The presenter's backStack result is passed straight back, telling the activity whether
        // this fragment handled the back press.
        return presenter.backStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the framework never calls onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_favorite_picker, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite_picker, container, false);

        // init view & event
        home = (HomeActivity) getActivity();
        recyclerView = rootView.findViewById(R.id.list_item);
        loadingBar = rootView.findViewById(R.id.loading_bar);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyTitle = rootView.findViewById(R.id.empty_title_view);
        emptyAd = rootView.findViewById(R.id.empty_ad_view);

        // The presenter survives view recreation on the same fragment instance. updateModel still
        // runs on every onCreateView, so each new view starts again at the picker root.
        if (presenter == null) {
            presenter = new BaseFilePresenter(getActivity(), this);
        }
        presenter.updateModel(FavoritePickerModelNew.rootLocal(home), true);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the done item pops the back stack. Every item, including done, is still passed on
        // to super.
        if (itemId != android.R.id.home && itemId == R.id.menu_done) {
            home.getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the activity only forwards actions to
        // this fragment while it is in the foreground.
        home.clearBaseFileFragmentActionListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        home.setOnBaseFileFragmentActionListener(this);
        // This relies on onCreateView having already given the presenter its root model. The title
        // becomes that entry's name, the add-to-favorite label.
        home.getSupportActionBar().setTitle(presenter.getCurrentInfo().getName());
    }

    @Override
    public void onHome() {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void updateContentView(String mode) {

    }

    @Override
    public void updateTypeView() {

    }

    @Override
    public void updateSortView() {

    }

    @Override
    public void sortByTag(String tag, boolean direction) {

    }

    @Override
    public void updateSelectionView() {

    }

    @Override
    public Fragment updateContent(FileInfo fileInfo) {
        return null;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void showDataLoadingView() {
        // Loading state: only the progress bar is visible. INVISIBLE keeps the hidden views'
        // layout space.
        recyclerView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showDataLoadedView(List<FileInfo> data) {
        // Loaded state shows only the list. The passed data is not used by this method.
        recyclerView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showMoreDataLoadedView(List<FileInfo> data) {

    }

    @Override
    public void showDataFailedView(String notice) {
        // Failure state shows only the empty view, and its title shows the notice text from the
        // presenter.
        recyclerView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyTitle.setText(notice);
    }
}
