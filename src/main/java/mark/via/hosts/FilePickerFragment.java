package mark.via.hosts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.ui.fragment.BaseFragment;
import app.core.ui.list.ItemAdapter;
import app.core.ui.list.ItemHolder;
import app.core.ui.list.ViewIds;
import app.core.ui.util.Dialogs;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.widget.TitleBar;

import e.a.a.b.p;

import i.a.a_2;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.util.FileUtils;
import mark.via.common.util.TitleBarUtils;

/**
 * Shows each line read from the file at the "path" argument. Tapping a line shows its full text.
 */
public class FilePickerFragment extends BaseFragment {

    private List<String> paths;
    private ItemAdapter<String> adapter;

    /**
     * Read by the load in onViewCreated, so it must be set before that runs.
     */
    private String path;

    /**
     * The title key is left out when it is empty, so the default title is used.
     */
    public static Bundle createArguments(String path, String title) {
        Bundle args = new Bundle();
        args.putString("path", path);
        if (!TextUtils.isEmpty(title)) {
            args.putString("title", title);
        }
        return args;
    }

    private void showItemPath(View pbl, int position) {
        String entryPath = paths.get(position);
        Dialogs.showText(getContext(), R.string.a8, entryPath);
    }

    /**
     * Fills the existing list in place because the adapter holds this same list object.
     */
    private void onPathsLoaded(List<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        adapter.notifyDataSetChanged();
        a_2.a("count: %d", paths.size());
        setEmptyState(paths.isEmpty());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.paths = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Uses -1 as the layout, with rows bound through ViewIds.TEXT.
        adapter = new ItemAdapter<String>(-1, paths) {
            @Override
            protected void onBindItem(ItemHolder holder, String item, int position) {
                holder.setText(ViewIds.TEXT, item);
            }
        };
        adapter.setOnItemClickListener((view1, position) ->
                showItemPath(view1, position));
        recyclerView.setAdapter(adapter);

        p.f(path)
                .g(FileUtils::readLines)
                .j(e.a.a.g.a_2.b())
                .h(e.a.a.a.b.b_2.b())
                .k(autodispose2.b_2.a(autodispose2.androidx.lifecycle.b_2.g(this)))
                .a(this::onPathsLoaded, a_2::d);
    }

    @Override
    protected void onSetupTitleBar(TitleBar titleBar) {
        super.onSetupTitleBar(titleBar);

        String title = getString(R.string.a8);
        Bundle args = getArguments();
        // Without arguments, path stays null and the default title is kept.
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
