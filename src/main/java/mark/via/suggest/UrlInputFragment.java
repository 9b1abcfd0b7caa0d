/*
 * Lets the user edit an address or search term, shows matching bookmarks and history while they
 * type, and hands the final text to the parent as a fragment result under "input" before popping
 * itself off the back stack. onCreate fetches the store and preferences, then onViewCreated builds
 * the view from the arguments made by createArguments and starts the suggestion stream. Typed text
 * is debounced, searched on an io thread and drawn on the main thread into the shared suggestions
 * list that the adapter reads. The search engine can be switched through a popup and an optional
 * custom URL dialog, and either change marks the input as changed.
 */
package mark.via.suggest;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.dialog.DialogBuilder;

import androidx.fragment.app.Fragment;
import core.common.base.util.ArrayUtils;
import lib.common.ui.util.ViewUtils;
import lib.support.common.recycler.RecyclerAdapter;
import lib.support.common.recycler.RecyclerHolder;
import lib.toolkit.ui.util.TextChangeObservable;
import lib.toolkit.ui.util.LifecycleDisposer;
import lib.toolkit.ui.util.StringUtils;
import lib.toolkit.core.text.Texts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

import mark.via.config.AppPreferences;
import mark.via.common.util.KeyboardUtil;
import mark.via.common.util.FormatUtils;
import mark.via.data.model.BookmarkRecord;
import mark.via.data.util.BookmarkUtils;
import mark.via.data.store.SiteSettingsStore;
import mark.via.app.AppComponents;

//输入页面
public class UrlInputFragment extends Fragment {
    /**
     * The adapter's backing list. showSuggestions refills it in place so the adapter keeps the
     * same reference, and onSuggestionClick indexes into it by adapter position.
     */
    private final List<BookmarkRecord> suggestions = new ArrayList<>();
    private LinearLayout toolbar;
    private EditText urlInput;
    private RecyclerAdapter<BookmarkRecord> suggestionAdapter;
    private SiteSettingsStore suggestionStore;
    private AppPreferences settings;
    /**
     * changed forces a result even when the submitted text equals the starting text. It is set by
     * a non-empty title argument or by a search engine change.
     */
    private boolean changed = false, showTop = true, defaultColor = false;
    /**
     * The text first placed in the input, which submitInput compares against to decide whether to
     * send a result.
     */
    private String originalUrl;

    private void dismissFragment() {
        getParentFragmentManager().popBackStack();
    }

    private void setupSuggestions() {
        // A 200 ms debounce waits for a pause in typing, and distinctUntilChanged skips repeated
        // text. switchMap drops an older in-flight query when new text arrives, so stale results
        // never overwrite newer ones. The subscription is tied to the view lifecycle so it ends
        // with the view.
        TextChangeObservable.of(urlInput)
                .debounce(200, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .switchMap(this::querySuggestions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleDisposer.bind(getViewLifecycleOwner()))
                .subscribe(this::showSuggestions, Timber::e);
    }

    /**
     * Builds the keys that initView reads. A color of 0 keeps the toolbar's default colors.
     */
    public static Bundle createArguments(String title, String url, boolean top, int color) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putBoolean("top", top);
        bundle.putInt("bg", color);
        return bundle;
    }

    /**
     * A non-empty title wins and sets changed. An empty URL or the home page gives an empty field.
     * If the URL matches the configured search URL, the extracted query is shown; otherwise the
     * decoded URL is shown, so "a%20b" becomes "a b".
     */
    private String resolveTitle(String url, String title) {
        if (!TextUtils.isEmpty(title)) {
            changed = true;
            return title;
        } else if (TextUtils.isEmpty(url) || BookmarkUtils.isHomePage(requireContext(), url)) {
            return "";
        } else {
            String query = FormatUtils.extractSearchQuery(url, AppComponents.getPreferences().getSearchUrl());
            if (TextUtils.isEmpty(query)) {
                return Uri.decode(url);
            } else {
                return query;
            }
        }
    }

    /**
     * Returns at most ten records, up to five bookmarks followed by up to five history entries.
     * Text that is blank after trimming gives an empty list without touching the store.
     */
    private List<BookmarkRecord> searchSuggestions(String query) {
        List<BookmarkRecord> suggestionsList = new ArrayList<>();
        final String searchQuery = query.trim();
        if (searchQuery.isEmpty()) {
            return suggestionsList;
        }
        List<BookmarkRecord> bookmarks = suggestionStore.searchBookmarks(searchQuery, 5);
        List<BookmarkRecord> history = suggestionStore.searchHistory(searchQuery, 5);
        suggestionsList.addAll(bookmarks);
        suggestionsList.addAll(history);
        // With the toolbar at the bottom, the list stacks from the end, so reversing keeps the
        // bookmarks nearest the toolbar.
        if (!showTop) {
            Collections.reverse(suggestionsList);
        }
        return suggestionsList;
    }

    private void initView(View view) {
        // Missing arguments are treated as an empty bundle so every default below applies.
        final Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        showTop = bundle.getBoolean("top", showTop);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        RecyclerView suggestionList = view.findViewById(android.R.id.list);
        suggestionList.setLayoutManager(layoutManager);
        suggestionList.setItemAnimator(new DefaultItemAnimator());
        toolbar = view.findViewById(R.id.co);
        // The list sits below the toolbar in top mode and above it in bottom mode. Bottom mode
        // also pins the toolbar to the parent's bottom edge.
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) suggestionList.getLayoutParams();
        if (showTop) {
            listParams.addRule(RelativeLayout.BELOW, R.id.co);
        } else {
            listParams.addRule(RelativeLayout.ABOVE, R.id.co);
        }
        suggestionList.setLayoutParams(listParams);
        if (!showTop) {
            layoutManager.setStackFromEnd(true);
            RelativeLayout.LayoutParams toolbarLp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            toolbarLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            toolbar.setLayoutParams(toolbarLp);
        } else {
            layoutManager.setStackFromEnd(false);
        }
        suggestionAdapter = new RecyclerAdapter<BookmarkRecord>(R.layout.ag, suggestions) {
            @Override
            protected void onBindItem(RecyclerHolder itemHolder, BookmarkRecord item, int position) {
                // Title and URL are cut to 256 characters before display.
                itemHolder.setText(R.id.fe, StringUtils.truncate(item.getTitle(), 256));
                itemHolder.setText(R.id.ff, StringUtils.truncate(item.getUrl(), 256));
                itemHolder.setImage(R.id.ch, item.getIcon());
            }
        };
        suggestionList.setAdapter(suggestionAdapter);
        suggestionAdapter.setOnItemClickListener(this::onSuggestionClick);
        urlInput = view.findViewById(R.id.b7);
        final String url = bundle.getString("url", "");
        final String title = bundle.getString("title", "");
        // Kept as originalUrl for the comparison in submitInput.
        originalUrl = resolveTitle(url, title);
        urlInput.setText(originalUrl);
        urlInput.setOnKeyListener(this::onUrlKey);
        view.findViewById(R.id.cc).setOnClickListener(this::showEngineMenu);
        toolbar.findViewById(R.id.c8).setOnClickListener(this::onGoClick);
        view.findViewById(R.id.d7).setOnClickListener(this::onCloseClick);
        final int bg = bundle.getInt("bg", 0);
        defaultColor = (bg == 0);
        // On a custom background, a dark color switches the text, hint and icons to white;
        // otherwise the app's own colors are used.
        if (bg != 0) {
            toolbar.setBackgroundColor(bg);
            final boolean isDark = ViewUtils.isDark(bg);
            int color = ContextCompat.getColor(requireContext(), isDark ? android.R.color.white : R.color.a3);
            ViewUtils.tintImages(ContextCompat.getColor(requireContext(), isDark ? android.R.color.white : R.color.x), (ImageView) toolbar.findViewById(R.id.cc), (ImageView) toolbar.findViewById(R.id.c8));
            urlInput.setTextColor(color);
            urlInput.setHintTextColor(color);
        }
        // Posting defers showing the keyboard until the input is attached and can take focus.
        urlInput.post(this::showKeyboard);
    }

    private List loadSuggestions(String query) {
        return searchSuggestions(query);
    }

    /**
     * fromCallable runs the store search on an io thread for each query that switchMap lets
     * through.
     */
    private ObservableSource<List> querySuggestions(String query) {
        return Observable.fromCallable(() -> loadSuggestions(query)).subscribeOn(Schedulers.io());
    }

    /**
     * Runs on the main thread: it clears, refills and then notifies, so the adapter never sees a
     * half-built list.
     */
    private void showSuggestions(List list) {
        suggestions.clear();
        suggestions.addAll(list);
        suggestionAdapter.notifyDataSetChanged();
    }

    private void onSuggestionClick(View v, int position) {
        submitInput(suggestions.get(position).getUrl());
    }

    private boolean onUrlKey(View v, int keyCode, KeyEvent event) {
        // Submitting only on the Enter key's up event means one press submits once. Returning true
        // consumes that event, while other keys fall through.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            submitInput(urlInput.getText().toString());
            return true;
        }
        return false;
    }

    private void onGoClick(View v) {
        submitInput(urlInput.getText().toString());
    }

    private void onCloseClick(View v) {
        dismissFragment();
    }

    private void showKeyboard() {
        KeyboardUtil.show(urlInput);
    }

    private void onUrlPicked(View v, DialogBuilder.Result dialogResult) {
        // Acts only when the dialog returned at least one input. Text containing "://" is saved as
        // the custom search URL and engine 0 is selected, but changed is set even when the text is
        // rejected.
        if (!ArrayUtils.isShorterThan(dialogResult.inputs, 1)) {
            final String result = Texts.valueOf(dialogResult.inputs[0]);
            if (result.contains("://")) {
                settings.setCustomSearchUrl(result);
                settings.setSearchEngine(0);
            }
            changed = true;
        }
    }

    private void onEngineSelected(AdapterView parent, View view, int position, long id) {
        // Position 0 is the custom engine entry, so it opens the URL dialog instead of being
        // selected directly.
        if (position == 0) {
            showEngineDialog();
        } else {
            settings.setSearchEngine(position);
            changed = true;
        }
    }

    private void showEngineDialog() {
        DialogBuilder.with(requireContext()).setTitle(R.string.cp).addInput(0, settings.getCustomSearchUrl(), R.string.cp, 2).setPositiveButton(android.R.string.ok, this::onUrlPicked ).show();
    }

    private void submitInput(String url) {
        // With an original of "a.com", changed false and the text unedited, no result is sent and
        // the fragment just closes. Any edit or earlier change sends the text, and the fragment is
        // dismissed either way.
        if (changed || !originalUrl.equals(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("input", url);
            getParentFragmentManager().setFragmentResult("input", bundle);
        }
        dismissFragment();
    }

    private void showEngineMenu(View view) {
        // Hides the keyboard first so it does not cover the popup.
        KeyboardUtil.hide(urlInput);
        DialogBuilder.with(requireContext()).setTitle(R.string.j7).setSingleChoiceItems(AppPreferences.getSearchEngineNames(requireContext()), settings.getSearchEngine(), this::onEngineSelected).showAsPopup(view);
    }

    @Override
    public void onPause() {
        // Hides the keyboard when the fragment pauses so it does not stay open over the page
        // behind.
        KeyboardUtil.hide(urlInput);
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // initView must run first because setupSuggestions observes the urlInput it assigns.
        initView(view);
        setupSuggestions();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Filled in onCreate, before the view exists, so initView and the search can use them.
        suggestionStore = AppComponents.getSiteSettingsStore();
        settings = AppComponents.getPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.e, container, false);
    }
}
