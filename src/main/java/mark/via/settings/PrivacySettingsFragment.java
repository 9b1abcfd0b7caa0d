/*
 * Privacy settings screen whose rows are switches for geolocation, Do Not Track, third-party
 * cookies, saved passwords and clear-on-exit. createAdapter loads ContentSettings once and builds
 * rows keyed by fixed ids, some only on certain Android versions, so the handlers find rows by id
 * rather than by position. Each click writes the flag into the shared ContentSettings object,
 * saves it and dispatches event 158. Turning geolocation on requests the location permission, and
 * a refusal switches it back off.
 */
package mark.via.settings;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import lib.support.ui.event.EventDispatcher;
import lib.support.ui.fragment.SettingsListFragment;
import lib.support.ui.list.ListItem;
import lib.support.ui.list.ListItemAdapter;
import mark.via.common.util.KeyboardUtil;
import mark.via.common.util.TitleBarUtils;
import mark.via.config.AppPreferences;
import mark.via.config.ContentSettings;
import mark.via.app.AppComponents;

public class PrivacySettingsFragment extends SettingsListFragment {
    private final AppPreferences settings;
    /**
     * Loaded in createAdapter and then changed in place by every handler, so createAdapter must
     * have run before any click or permission result.
     */
    private ContentSettings privacySettings;
    private ListItemAdapter adapter;

    public PrivacySettingsFragment() {
        settings = AppComponents.getPreferences();
    }

    /**
     * Dispatches on the row id passed by the list, not on the position; after any branch the row
     * is redrawn at its position.
     */
    private void onPrivacyItemClick(AdapterView<?> parent,
                                      View view,
                                      int position,
                                      long id) {
        ListItem item = adapter.getItem(position);
        // Enabling stores the flag before the permission answer arrives;
        // onRequestPermissionsResult reverts it if the permission is refused.
        if (id == 0) {
            if (item.isChecked()) {
                privacySettings.setGeolocationEnabled(true);
                KeyboardUtil.requestLocationPermission(this);
            } else {
                privacySettings.setGeolocationEnabled(false);
            }
            settings.saveContentSettings(privacySettings);
            EventDispatcher.getInstance().dispatch(158);
        } else if (id == 1) {
            privacySettings.setDoNotTrackEnabled(item.isChecked());
            settings.saveContentSettings(privacySettings);
            EventDispatcher.getInstance().dispatch(158);
        } else if (id == 2) {
            // The cookie row shows "allowed", so a checked row stores blocked = false and an
            // unchecked one stores blocked = true; createAdapter inverts the same way.
            privacySettings.setThirdPartyCookiesBlocked(!item.isChecked());
            settings.saveContentSettings(privacySettings);
            EventDispatcher.getInstance().dispatch(158);
        } else if (id == 3) {
            privacySettings.setSavePasswordsEnabled(item.isChecked());
            settings.saveContentSettings(privacySettings);
            EventDispatcher.getInstance().dispatch(158);
        } else if (id == 4) {
            privacySettings.setClearOnExitEnabled(item.isChecked());
            settings.saveContentSettings(privacySettings);
            EventDispatcher.getInstance().dispatch(158);
        }
        adapter.refreshItemAt(listView, position);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                         String[] permissions,
                         int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reverts only when the grant fails and the request was for exactly the fine location
        // permission.
        if (!KeyboardUtil.isPermissionGranted(requireContext(),
                requestCode,
                grantResults) && (permissions.length == 1 && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]))) {
            // The geolocation row's position depends on which version-gated rows exist, so it is
            // looked up by id 0.
            int index = adapter.indexOfId(0);
            ListItem item = adapter.getItem(index);
            if (item == null) {
                return;
            }
            item.setChecked(false);
            privacySettings.setGeolocationEnabled(false);
            settings.saveContentSettings(privacySettings);
            adapter.refreshItemAt(listView, index);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnItemClickListener(this::onPrivacyItemClick);
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        TitleBarUtils.setTitle(titleBar, R.string.jv);
    }

    @Override
    protected ListAdapter createAdapter() {
        privacySettings = settings.getContentSettings();

        List<ListItem> items = new ArrayList<>();
        items.add(new ListItem(0,
                getString(R.string.gj),
                privacySettings.isGeolocationEnabled()));
        items.add(new ListItem(1,
                getString(R.string.dt),
                privacySettings.isDoNotTrackEnabled()));
        // The saved-password row appears only below KitKat and the cookie row only on Lollipop or
        // later; on a Lollipop device the list holds ids 0, 1, 2 and 4.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            items.add(new ListItem(3,
                    getString(R.string.ia),
                    privacySettings.isSavePasswordsEnabled()));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            items.add(new ListItem(2,
                    getString(R.string.bi),
                    !privacySettings.isThirdPartyCookiesBlocked()));
        }
        items.add(new ListItem(4,
                getString(R.string.dr),
                getString(R.string.ds),
                privacySettings.isClearOnExitEnabled()));

        adapter = new ListItemAdapter(requireContext(), items);
        return adapter;
    }
}
