/*
 * Hosts three pages in a ViewPager2 under a title bar whose custom view is a tab strip. Page ids
 * 1, 2 and 3 map to tab titles and to PrimaryDataFragment, SecondaryDataFragment and
 * OfflineCacheFragment. This fragment scopes the OfflineViewModel that OfflineCacheFragment
 * reaches through getParentFragment(). It tells the view model which page id is visible, or 0
 * while paused or hidden, and reacts to its page, close and error events. Arguments from
 * newArguments set draggability and the start page. The window's soft-input mode is switched on
 * attach and restored on detach, and the view model's result is published on destroy.
 */
package mark.via.offline;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import browser.common.util.ResourceUtils;
import browser.common.view.ViewBuilder;
import lib.common.ui.util.Prompts;
import lib.common.ui.util.ViewUtils;
import lib.support.common.fragment.TitleBarFragment;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.widget.GestureLayout;
import com.tuyafeng.support.widget.TitleBar;
import com.tuyafeng.support.widget.VTabLayout;

import mark.via.app.AppComponents;
import mark.via.common.result.ResultBundles;

public class OfflineTabsFragment extends TitleBarFragment {
    private ViewPager2 viewPager;
    private GestureLayout gestureView;
    private VTabLayout tabLayout;
    private OfflineViewModel viewModel;
    /**
     * Order here is tab order, and these ids are what the view model sees. The value 0 is not an
     * id and is used for "no page shown".
     */
    private static final int[] pageIds = {
            1, 2, 3
    };

    /**
     * Linear search that returns -1 for an unknown id, so callers can ignore it.
     */
    private int indexOfTab(int tabId) {
        for (int i = 0; i < pageIds.length; i++) {
            if (pageIds[i] == tabId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null for any id other than 1, 2 or 3.
     */
    private String tabTitle(int tabId) {
        int labelId;
        switch (tabId) {
            case 1:
                labelId = R.string.g;
                break;
            case 2:
                labelId = R.string.u;
                break;
            case 3:
                labelId = R.string.ac;
                break;
            default:
                return null;
        }
        return getString(labelId);
    }

    /**
     * Ids not present in pageIds are ignored. Valid ones switch pages with animation.
     */
    private void selectTab(Integer tabId) {
        int index = indexOfTab(tabId);
        if (index >= 0) {
            viewPager.setCurrentItem(index, true);
        }
    }

    private void onResultClose(Void unused) {
        // A close event pops the activity's back stack, the same as the back button.
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    private void onResultError(Void unused) {
        Prompts.toast(requireContext(), R.string.ho);
    }

    private void limitOffscreenPages() {
        // Called one second after the view is created through postDelayed, not during setup.
        viewPager.setOffscreenPageLimit(1);
    }

    private void onBackClicked(View v) {
        requireActivity().getSupportFragmentManager().popBackStack();
    }


    private void styleTabs(VTabLayout tabs) {
        tabs.setIndicatorColor(Color.TRANSPARENT);
        int colorTextNormal = ResourceUtils.resolveAttribute(requireContext(), R.attr.b7);
        tabs.setTextColor(ContextCompat.getColor(requireContext(), colorTextNormal));
        tabs.setTextSize(ResourceUtils.getDimension(requireContext(), R.dimen.a3));
        tabs.setAllCaps(false);
    }


    /**
     * Keys written here are read by isDraggable ("draggable") and onViewCreated ("page").
     */
    public static Bundle newArguments(boolean draggable, int page) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("draggable", draggable);
        bundle.putInt("page", page);
        return bundle;
    }

    @Override
    public void onPause() {
        // Reports 0 while paused. onResume reports the visible page again.
        viewModel.setCurrentPage(0);
        super.onPause();
    }

    @Override
    public void onResume() {
        // viewPager must already exist here, since it is indexed by getCurrentItem.
        viewModel.setCurrentPage(pageIds[viewPager.getCurrentItem()]);
        super.onResume();
    }

    @Override
    protected boolean isDraggable() {
        // Draggable by default when there are no arguments or no "draggable" key.
        return getArguments() == null || getArguments().getBoolean("draggable", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Used only when isDraggable is true.
        gestureView = view.findViewById(ViewUtils.ID_GESTURE_VIEW);

        ViewUtils.setupViewPager(viewPager);
        TabPagerAdapter adapter = new TabPagerAdapter(
                getChildFragmentManager(), getViewLifecycleOwner().getLifecycle(), pageIds);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The gesture, there only when draggable, is enabled only on the first page.
                if (isDraggable()) {
                    gestureView.setEnableGesture(position == 0);
                }
                // Converts the pager index to a page id. Index 2 becomes 3.
                viewModel.setCurrentPage(pageIds[position]);
            }
        });
        String[] titles = new String[pageIds.length];
        for (int i = 0; i < pageIds.length; i++) {
            // Titles follow pageIds order, so each tab matches its page.
            titles[i] = tabTitle(pageIds[i]);
        }
        tabLayout.setupWithViewPager(viewPager, titles);

        // select tab
        if (getArguments() != null) {
            // A missing "page" defaults to 0, which indexOfTab returns as -1, so the pager stays
            // on the first page. Page 3 selects index 2 without animation.
            int startIndex = indexOfTab(getArguments().getInt("page",0));
            if (startIndex >= 0) {
                viewPager.setCurrentItem(startIndex, false);
            }
        }

        // wire viewModel
        viewModel.selectedPage.observe(getViewLifecycleOwner(), this::selectTab);
        // Close and error events are observed on the view lifecycle, so they stop reaching this
        // fragment once its view is destroyed.
        viewModel.closeEvent.observe(getViewLifecycleOwner(), this::onResultClose);
        viewModel.errorEvent.observe(getViewLifecycleOwner(), this::onResultError);

        viewPager.postDelayed(this::limitOffscreenPages, 1000);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        viewPager = new ViewBuilder<>(new ViewPager2(requireContext()))
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .build();
        return viewPager;
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);

        titleBar.setNavigation(
                R.drawable.b1,
                R.string.hr,
                this::onBackClicked
        );
        tabLayout = new ViewBuilder<>(new VTabLayout(requireContext()))
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply(this::styleTabs)
                .build();
        // The tab strip is the title bar's custom view, and onViewCreated later links it to the
        // pager.
        titleBar.setCustomView(tabLayout);

    }

    /**
     * 0 means nothing was saved, so onDetach leaves the window's mode as it is.
     */
    private int savedSoftInputMode;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Window window = requireActivity().getWindow();
        if (window == null) {
            savedSoftInputMode = 0;
            return;
        }
        savedSoftInputMode = window.getAttributes().softInputMode;
        // The previous mode is saved first, so onDetach can put it back.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this, AppComponents.factory()).get(OfflineViewModel.class);
    }

    @Override
    public void onDestroy() {
        // Published under the key "result" on the activity's fragment manager as this fragment is
        // destroyed.
        requireActivity().getSupportFragmentManager().setFragmentResult("result",
                ResultBundles.create(viewModel.getResult()));
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Window window = requireActivity().getWindow();
        if (savedSoftInputMode != 0 && window != null) {
            window.setSoftInputMode(savedSoftInputMode);
        }
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden reports 0. Shown reports the id of the current page.
        viewModel.setCurrentPage(hidden ? 0 : pageIds[viewPager.getCurrentItem()]);
    }

    private static class TabPagerAdapter extends FragmentStateAdapter {
        private final int[] pageIds;
        public TabPagerAdapter(
                FragmentManager fm, Lifecycle lifecycle, int[] pageIds) {
            super(fm, lifecycle);
            this.pageIds = pageIds;
        }

        @Override
        public Fragment createFragment(int position) {
            // The modulo keeps the index within pageIds.
            int pageId = pageIds[position % pageIds.length];
            switch (pageId) {
                case 1:
                    return new PrimaryDataFragment();
                case 2:
                    return new SecondaryDataFragment();
                case 3:
                    return new OfflineCacheFragment();
                default:
                    // Any id other than 1, 2 or 3 throws.
                    throw new NullPointerException("DataPagerAdapater can not find a fragment for " + pageIds[position]);
            }
        }

        @Override
        public int getItemCount() {
            return pageIds.length;
        }
    }


}
