/*
 * Runs the bookmark sync account screen: log in, log out, download and import bookmarks, upload a
 * backup, delete the account and choose the sync server. Every state change goes through
 * AppPreferences and is followed by rebuildList, which recreates the rows from the logged-in flag
 * and the server index. onEntryClick dispatches taps by each row's string-resource id. Login runs
 * through a LoginDialog in the child fragment manager, bound in onFragmentAttached, and then a
 * FetchTask whose reply onSyncResponse interprets. Every download, upload and delete request sends
 * the stored username and password hash.
 */
package mark.via.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.dialog.DialogBuilder;
import com.tuyafeng.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import app.adblock.AdFilter;
import lib.common.ui.preference.PreferenceList;
import lib.common.ui.util.Prompts;
import lib.support.common.fragment.TitleBarFragment;
import lib.support.ui.setting.SettingItem;
import lib.support.ui.util.CommonUtils;

import mark.via.BrowserApp;
import mark.via.common.analytics.EventTracker;
import mark.via.common.util.BookmarkSync;
import mark.via.common.util.FetchTask;
import mark.via.common.util.HashUtils;
import mark.via.common.util.PostTask;
import mark.via.common.util.ThreadUtils;
import mark.via.common.util.TitleBarUtils;
import mark.via.config.AppPreferences;
import mark.via.di.DependencyInjector;

public class SyncFragment extends TitleBarFragment {

    /**
     * Filled by the injector in onCreate, or by SyncFragmentBinder, and handed to BookmarkSync for
     * both import and export.
     */
    @Inject
    AdFilter syncHelper;
    /**
     * Set in onCreate; every method below assumes it is non-null.
     */
    private AppPreferences settings;

    private PreferenceList listAdapter;
    /**
     * One list instance, cleared and refilled by rebuildList before it is handed to listAdapter.
     */
    private final List<SettingItem> items = new ArrayList<>();

    /**
     * Reply codes: "0" logs in silently; "1" shows one toast and logs out; "2" shows another toast
     * and still logs in; anything else shows a third message and logs out. The list is rebuilt in
     * every case, so the account row matches the new flag.
     */
    private void onSyncResponse(String data) {
        if (data.equalsIgnoreCase("0")) {
            settings.setLoggedIn(true);
        } else if (data.equalsIgnoreCase("1")) {
            Prompts.toast(requireContext(), R.string.mo);
            settings.setLoggedIn(false);
        } else if (data.equalsIgnoreCase("2")) {
            Prompts.toast(requireContext(), R.string.k0);
            settings.setLoggedIn(true);
        } else {
            Prompts.toast(requireContext(), R.string.c8);
            settings.setLoggedIn(false);
        }

        rebuildList();
    }

    private void onEntryClick(SettingItem item, int position) {
        // Row ids are the title resource ids passed to SettingItem.actionItem in rebuildList, so
        // these comparisons must match those.
        final int id = item.getId();
        if (id == R.string.mb) {
            onAccountClick();
        } else if (id == R.string.mc) {
            EventTracker.getInstance().logEvent("sync");
            onSyncClick();
        } else if (id == R.string.md) {
            EventTracker.getInstance().logEvent("upload");
            onBackupClick();
        } else if (id == R.string.d2) {
            EventTracker.getInstance().logEvent("delete");
            DialogBuilder.with(requireContext())
                    .setTitle(R.string.d2)
                    .setMessage(R.string.d4)
                    .addInput("", R.string.fi, 1)
                    .setPositiveButton(R.string.ca, this::confirmDelete)
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (id == R.string.c7) {
            // The current index is captured so onServerSelected can tell whether the choice
            // changed.
            final int server = settings.getSyncServer();
            DialogBuilder.with(requireContext())
                    .setTitle(R.string.c7)
                    .setSummary(R.string.jk)
                    .setSingleChoiceItems(R.array.c, server, (parent, view, which, rowId) -> onServerSelected(server, parent, view, which, rowId))
                    .show();
        }
    }

    /**
     * The typed password is hashed and compared with the stored hash, and only a match sends the
     * delete request. The local flag is cleared at once without waiting for the server; the
     * success message waits for PostTask.
     */
    private void confirmDelete(View view, DialogBuilder.Result result) {
        final String password = result.inputs[0];
        if (password.isEmpty()) {
            Prompts.toast(requireContext(), R.string.e5);
            return;
        }

        if (!HashUtils.hash(password).equals(settings.getPassword())) {
            Prompts.toast(requireContext(), R.string.mo);
            return;
        }

        deleteAccount();
        settings.setLoggedIn(false);
        rebuildList();
    }

    /**
     * Reads the stored username and hash at call time, so it must run while they are still set;
     * the stored values themselves are not cleared.
     */
    private void deleteAccount() {
        Map<String, String> params = new HashMap<>();
        params.put("name", settings.getUsername());
        params.put("psw", settings.getPassword());
        params.put("op", "delete");
        PostTask task = new PostTask(requireContext());
        task.setOnSuccess(this::showDeleteSuccess);
        task.post(AppPreferences.getDefault().getSyncUploadUrl(), params);
    }

    private void showDeleteSuccess() {
        Prompts.showMessage(requireActivity(),
                requireContext().getResources().getString(R.string.d2),
                requireContext().getResources().getString(R.string.d5));
    }

    private void onServerSelected(int oldIndex, AdapterView parent, View view, int which, long id) {
        // Picking a different server stores its index and logs out; picking the current one
        // changes nothing.
        if (oldIndex != which) {
            settings.setLoggedIn(false);
            settings.setSyncServer(which);
            rebuildList();
        }
    }

    private void onAccountClick() {
        // When logged in, the tap offers logout with the username as the title; otherwise it shows
        // the login dialog, whose listener onFragmentAttached binds.
        if (settings.isLoggedIn()) {
            EventTracker.getInstance().logEvent("logout");
            Prompts.confirmText(requireContext(), settings.getUsername(),
                    getResources().getString(R.string.gl), this::onLogoutConfirm);
        } else {
            EventTracker.getInstance().logEvent("login");
            LoginDialog dialog = LoginDialog.newInstance();
            dialog.show(getChildFragmentManager(), null);
        }
    }

    private void bindLoginDialog(LoginDialog dialog) {
        dialog.setLoginListener(this::onLoginSubmit);
    }

    /**
     * Receives raw values from LoginDialog. The username is stored as entered and the password
     * only as its hash, both before the server answers, so a rejected login leaves them stored
     * with the flag false. The parameters are appended straight onto the login URL base, so that
     * base must already end with its query separator. Uri.encode escapes the username; the hash is
     * appended as it is.
     */
    private void onLoginSubmit(String username, String password) {
        if (TextUtils.isEmpty(username)) {
            Prompts.toast(requireContext(), R.string.e6);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Prompts.toast(requireContext(), R.string.e5);
            return;
        }

        settings.setUsername(username);
        password = HashUtils.hash(password);

        settings.setPassword(password);
        String url = AppPreferences.getDefault().getLoginUrl() + "name=" + Uri.encode(username) + "&psw=" + password;
        FetchTask loader = new FetchTask(requireContext());
        loader.setShowLoading(true);
        loader.setOnResult(this::onSyncResponse);
        loader.load(url);
    }

    /**
     * Logout only clears the flag; the username stays stored for the login dialog's pre-fill.
     */
    private void onLogoutConfirm(View view, DialogBuilder.Result result) {
        settings.setLoggedIn(false);
        rebuildList();
    }

    private void onSyncClick() {
        Prompts.confirm(requireContext(), R.string.mc, R.string.kx, this::fetchBookmarks);
    }

    /**
     * Runs after the user confirms, using the same query layout as login against the download URL.
     */
    private void fetchBookmarks(View view, DialogBuilder.Result result) {
        String url = AppPreferences.getDefault().getSyncDownloadUrl()
                + "name=" + Uri.encode(settings.getUsername()) + "&psw=" + settings.getPassword();
        FetchTask loader = new FetchTask(requireContext());
        loader.setOnResult(this::onBookmarksFetched);
        loader.load(url);
    }

    /**
     * Any non-empty reply counts as success: the message is shown at once and the import runs on a
     * background thread, so it may finish after the message. An empty reply shows the failure
     * string.
     */
    private void onBookmarksFetched(String response) {
        if (!response.isEmpty()) {
            Prompts.showMessage(requireActivity(),
                    getResources().getString(R.string.dj),
                    getResources().getString(R.string.ky));
            ThreadUtils.runInBackground(() -> importBookmarks(response));
        } else {
            Prompts.showMessage(requireActivity(),
                    getResources().getString(R.string.dj),
                    getResources().getString(R.string.c8));
        }
    }

    private void importBookmarks(String response) {
        BookmarkSync.importData(requireContext(), response, syncHelper);
    }

    private void onBackupClick() {
        Prompts.confirm(requireContext(), R.string.dj, R.string.m5, this::onUploadClick);
    }

    private void onUploadClick(View view, DialogBuilder.Result result) {
        // The exported map carries the bookmark data under "bookmark". Credentials are added
        // before the size check, so both branches send them.
        Map<String, String> map = BookmarkSync.exportData(requireContext(), syncHelper, true);
        map.put("name", settings.getUsername());
        map.put("psw", settings.getPassword());

        // The limit counts characters: 48,000 still goes straight to postSync, while 48,001
        // triggers the confirmation.
        final String bookmark = map.get("bookmark");
        // Oversized bookmark data is left out and the user confirms uploading the rest
        if (bookmark.length() > 48000) {
            map.put("bookmark", null);
            Prompts.confirm(requireContext(), R.string.dj, R.string.bp,
                    (button, confirmed) -> uploadAnyway(map, button, confirmed));
        } else {
            postSync(map);
        }
    }

    /**
     * Sends the map prepared in onUploadClick, whose bookmark value is already null.
     */
    private void uploadAnyway(Map map, View view, DialogBuilder.Result result) {
        postSync(map);
    }

    private void postSync(Map<String, String> map) {
        PostTask task = new PostTask(requireContext());
        task.setOnSuccess(this::showSyncSuccess);
        task.post(AppPreferences.getDefault().getSyncUploadUrl(), map);
    }

    private void showSyncSuccess() {
        Prompts.showMessage(requireActivity(),
                requireContext().getResources().getString(R.string.dj),
                requireContext().getResources().getString(R.string.m6));
    }

    /**
     * Called for every fragment attached to the child manager, so the login listener is bound each
     * time a LoginDialog attaches.
     */
    private void onFragmentAttached(FragmentManager fragmentManager, Fragment fragment) {
        if (fragment instanceof LoginDialog) {
            bindLoginDialog((LoginDialog) fragment);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // rebuildList in onViewCreated needs listAdapter, which exists by then because this
        // content callback runs first.
        listAdapter = PreferenceList
                .builder(requireContext())
                .setOnItemClickListener(this::onEntryClick)
                .build();
        return listAdapter.getView();
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, R.string.js);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rebuildList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering in onAttach comes before child fragments are restored in onCreate, so a
        // recreated LoginDialog is bound as well.
        getChildFragmentManager().addFragmentOnAttachListener(this::onFragmentAttached);
    }

    /**
     * The account row is always first. Logged out, it shows the plain title and the list has two
     * rows. Logged in, it shows the username followed by sync, backup and delete, five rows in
     * all. The server row is always last and shows the server array entry at the stored index.
     */
    private void rebuildList() {
        items.clear();
        items.add(SettingItem.actionItem(requireContext(), R.string.mb));
        if (settings.isLoggedIn()) {
            items.get(0).setTitle(settings.getUsername());
            items.add(SettingItem.actionItem(requireContext(), R.string.mc));
            items.add(SettingItem.actionItem(requireContext(), R.string.md));
            items.add(SettingItem.actionItem(requireContext(), R.string.d2, getString(R.string.d3)));
        } else {
            items.get(0).setTitle(getString(R.string.mb));
        }

        final int server = settings.getSyncServer();
        items.add(SettingItem.actionItem(requireContext(), R.string.c7,
                CommonUtils.getArrayItem(requireContext(), R.array.c, server)));
        listAdapter.setItems(items);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before settings is read, using a fresh injector built from the
        // application instance.
        DependencyInjector.builder()
                .application(BrowserApp.getInstance())
                .build()
                .inject(this);
        settings = AppPreferences.getInstance(requireContext());
    }

}
