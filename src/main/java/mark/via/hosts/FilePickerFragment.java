/*
 * Shows the lines of one text file as a list, loading them off the main thread. Arguments built by
 * createArguments supply the file path and an optional title. setupTitleBar reads both, so the
 * path field is set there and is then read when onViewCreated starts the load. The loaded lines
 * replace the contents of the list the adapter holds, and tapping a row shows that line in full.
 */
package mark.via.hosts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import base.common.view.ViewIds;
import lib.common.ui.util.Prompts;
import lib.support.common.recycler.RecyclerAdapter;
import lib.support.common.recycler.RecyclerHolder;
import lib.support.ui.fragment.RecyclerListFragment;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.widget.TitleBar;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.util.FileUtils;
import mark.via.common.util.TitleBarUtils;

public class FilePickerFragment extends RecyclerListFragment {

    /**
     * Created in onViewCreated and null before that. It is the same list object the adapter was
     * built with.
     */
    private List<String> lines;
    private RecyclerAdapter<String> adapter;

    private String path;

    /**
     * The path is stored even when null. A null or empty title is left out, so setupTitleBar keeps
     * its default title.
     */
    public static Bundle createArguments(String path, String title) {
        Bundle args = new Bundle();
        args.putString("path", path);
        if (!TextUtils.isEmpty(title)) {
            args.putString("title", title);
        }
        return args;
    }

    private void showLine(View view, int position) {
        // position comes from the adapter, which is backed by this same list, so it indexes the
        // row that was tapped.
        String line = lines.get(position);
        Prompts.showText(getContext(), R.string.a8, line);
    }

    private void onLinesLoaded(List<String> lines) {
        // Cleared and refilled rather than reassigned, because the adapter keeps a reference to
        // this list instance.
        this.lines.clear();
        this.lines.addAll(lines);
        adapter.notifyDataSetChanged();
        Timber.d("count: %d", lines.size());
        setEmptyState(lines.isEmpty());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.lines = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new RecyclerAdapter<String>(-1, lines) {
            @Override
            protected void onBindItem(RecyclerHolder holder, String item, int position) {
                holder.setText(ViewIds.TEXT, item);
            }
        };
        adapter.setOnItemClickListener(this::showLine);
        recyclerView.setAdapter(adapter);

        // Single.just captures path as it is when this line runs, so path must already be set from
        // the arguments. readLines runs on the io scheduler, the result comes back on the main
        // thread, and the subscription is disposed with this fragment's lifecycle. On failure the
        // error is only logged, so the list stays empty and setEmptyState is not called.
        Single.just(path)
                .map(FileUtils::readLines)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onLinesLoaded, Timber::e);
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);

        // Default title, replaced only when the arguments contain a title key.
        String title = getString(R.string.a8);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("path")) {
                path = args.getString("path");
            }
            if (args.containsKey("title")) {
                title = args.getString("title");
            }
        }
        TitleBarUtils.setTitle(titleBar, title);
    }

}
