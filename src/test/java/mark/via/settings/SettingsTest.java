/*
 * Walks the settings pages of a fresh Shell and checks that each switch, choice and dialog reaches
 * AppPreferences, the static GlobalConfig flags, Timber or the WebView. Rows are reached through
 * ShellTest.tap with a row id, and openSettings first opens the settings root from menu entry 10.
 * Many checks read GlobalConfig right after a tap, so they rely on the pages writing those fields
 * synchronously. The about page's log export runs three times, showing it works again from the
 * same page and from a reopened one.
 */
package mark.via.settings;

import static mark.via.ShellTest.click;
import static mark.via.ShellTest.find;
import static mark.via.ShellTest.rows;
import static mark.via.ShellTest.tap;
import static mark.via.ShellTest.top;
import static mark.via.ShellTest.idle;
import static mark.via.ShellTest.list;
import static mark.via.ShellTest.menu;
import static mark.via.ShellTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.andriod.weici.senior.spad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import lib.support.ui.list.ListItem;
import mark.via.BrowserApp;
import mark.via.Shell;
import mark.via.ShellTest;
import mark.via.config.AppPreferences;
import mark.via.config.GlobalConfig;
import mark.via.webview.GestureGuideActivity;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own Shell from this
     * initialiser.
     */
    private final Shell shell = ShellTest.start();

    /**
     * Read after ShellTest.start() above, since field initialisers run in order and the app
     * instance comes from that start.
     */
    private final AppPreferences prefs = BrowserApp.getInstance().getPreferences();

    private void openSettings(long page) {
        menu(shell, 10);
        tap(shell, page);
    }

    @Test
    public void rootOpensItsSixPages() {
        menu(shell, 10);
        Class<?>[] pages = {GeneralSettingsFragment.class, mark.via.extra.ExtraSettingsFragment.class,
                PrivacySettingsFragment.class, AdvancedSettingsFragment.class,
                mark.via.script.ScriptSettingsFragment.class, AboutFragment.class};
        // These are row ids, not positions, so they run out of order; each opens the class at the
        // same index in pages.
        long[] ids = {0, 8, 2, 3, 7, 5};
        for (int i = 0; i < ids.length; i++) {
            tap(shell, ids[i]);
            assertEquals(pages[i], top(shell).getClass());
            // Back must return to the root every time, or the next tap would look for its id on
            // the wrong page.
            shell.onBackPressed();
            idle();
            assertEquals(SettingsFragment.class, top(shell).getClass());
        }
    }

    @Test
    public void privacySwitchesAndTheLocationPermission() {
        openSettings(2);
        assertTrue(GlobalConfig.blockThirdPartyCookies);
        // The row for id 2 shows checked when third-party cookies are allowed, the inverse of the
        // block flag.
        assertTrue(tap(shell, 2).isChecked());
        assertFalse(GlobalConfig.blockThirdPartyCookies);
        tap(shell, 1);
        assertTrue(prefs.getContentSettings().isDoNotTrackEnabled());
        shell.currentTab().loadUrl("https://dnt.example/");
        // With do-not-track on, the next load carries a dnt header of 1.
        assertEquals("1", shadowOf(shell.currentTab().getCurrentView()).getLastAdditionalHttpHeaders().get("dnt"));
        // Turning location off asks nothing; on again asks for the permission.
        assertFalse(tap(shell, 0).isChecked());
        assertFalse(GlobalConfig.allowLocation);
        tap(shell, 0);
        assertTrue(GlobalConfig.allowLocation);
        Fragment page = top(shell);
        String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The page handles request code 1 itself: a grant turns geolocation on and a denial turns
        // it back off, although allowLocation stayed set.
        page.onRequestPermissionsResult(1, permission, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getContentSettings().isGeolocationEnabled());
        page.onRequestPermissionsResult(1, permission, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(prefs.getContentSettings().isGeolocationEnabled());
    }

    @Test
    public void advancedSwitchesAndChoice() {
        openSettings(3);
        assertTrue(GlobalConfig.imagesEnabled);
        tap(shell, 1);
        assertFalse(GlobalConfig.imagesEnabled);
        tap(shell, 3);
        assertFalse(GlobalConfig.saveFormData);
        tap(shell, 0);
        assertTrue(prefs.isFeatureEnabled());
        tap(shell, 5);
        assertNotNull(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        tap(shell, 7);
        // Picking position 2 stores index 2, and row 0 of the list shows the choice in its
        // summary.
        pick(2);
        assertEquals(2, prefs.getContentSettings().getSelectedIndex());
        assertEquals("b 3", ((ListItem) rows(shell).getItemAtPosition(0)).getSummary());
    }

    @Test
    public void shadePreviewsAndStoresItsLevelAndLoggingSwitches() {
        click(shell, R.id.menu_button);
        // A long press on the first entry of the menu list db opens the shade page directly.
        list(shell, R.id.db).getChildAt(0).performLongClick();
        idle();
        assertEquals(ShadeSettingsFragment.class, top(shell).getClass());
        tap(shell, 1);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        SeekBar seekBar = (SeekBar) find(dialog, SeekBar.class);
        // Moving the bar only previews through the foreground of its row; the level is stored when
        // tracking stops.
        seekBar.setProgress(100);
        assertNotNull(((ViewGroup) seekBar.getParent()).getChildAt(0).getForeground());
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(100, prefs.getBrightness());
        // The stored level of 100 becomes the shade's background alpha, out of ColorDrawable's 0
        // to 255.
        assertEquals(100, ((ColorDrawable) shell.findViewById(R.id.shade).getBackground()).getAlpha());
        ShadowDialog.getLatestDialog().dismiss();
        // Two taps switch logging one way and back; each time the flag and the presence of a
        // LogArchive tree in Timber must agree.
        for (int i = 0; i < 2; i++) {
            boolean logging = tap(shell, 2).isChecked();
            assertEquals(logging, GlobalConfig.loggingEnabled);
            assertEquals(logging, Timber.forest().stream().anyMatch(t -> t instanceof mark.via.base.LogArchive));
        }
    }

    @Test
    public void gesturesStoreSwitchesAndActions() {
        openSettings(0);
        tap(shell, 2);
        View page = top(shell).requireView();
        // The gesture rows sit two levels inside the page's ScrollView.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) find(page, android.widget.ScrollView.class)).getChildAt(0)).getChildAt(0);
        rows.getChildAt(0).performClick();
        assertFalse(prefs.isGestureEnabled());
        rows.getChildAt(2).performClick();
        assertEquals(GestureGuideActivity.class.getName(),
                shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.eb).performClick();
        idle();
        // Position 3 in the picker for button eb is stored as the third-button action 3.
        pick(3);
        assertEquals(3, prefs.getThirdButtonAction());
        page.findViewById(R.id.eb).performLongClick();
        idle();
        assertNotNull(shell.findViewById(R.id.action_tip));
        View drag = page.findViewById(R.id.e7);
        // A drag on e7 from y 10 to y 400 opens a picker; position 4 becomes the drag-down action.
        drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
        idle();
        pick(4);
        assertEquals(4, prefs.getDragDownAction());
    }

    @Test
    public void aboutItemsAndTheLogPage() throws Exception {
        openSettings(5);
        View page = top(shell).requireView();
        androidx.recyclerview.widget.RecyclerView items = list(page, R.id.da);
        // The last row of the about list opens the details page.
        items.getChildAt(items.getChildCount() - 1).performClick();
        idle();
        assertEquals(AboutDetailsFragment.class, top(shell).getClass());
        shell.onBackPressed();
        idle();
        Timber.plant(new mark.via.base.LogArchive(shell));
        for (int i = 0; i < 60; i++) {
            Timber.i("line %d", i);
        }
        page.findViewById(R.id.cd).performClick();
        idle();
        assertEquals(LogFragment.class, top(shell).getClass());
        Thread.sleep(200);
        idle();
        TextView log = top(shell).requireView().findViewById(R.id.f5);
        assertTrue(log.getText().toString().contains("Android"));
        assertTrue(log.getText().toString().contains("line 49"));
        assertFalse(log.getText().toString().contains("line 50"));
        // Each export, again from the page and from the page reopened, zips the day log and the
        // device info.
        exportsTheDayLogAndInfo();
        exportsTheDayLogAndInfo();
        shell.onBackPressed();
        idle();
        page.findViewById(R.id.cd).performClick();
        idle();
        exportsTheDayLogAndInfo();
        shell.onBackPressed();
        idle();
        // Rows are found by their text rather than position, since the list's order is not fixed
        // here.
        aboutRow(items, R.string.du).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        aboutRow(items, R.string.e3).performClick();
        assertEquals(android.content.Intent.ACTION_CHOOSER, shadowOf(shell).getNextStartedActivity().getAction());
        aboutRow(items, R.string.fg).performClick();
        idle();
        // The link row opens a second tab and closes the settings, leaving no back-stack entry.
        assertEquals(2, shell.getTabs().size());
        assertEquals("https://github.com/sampledev/browser", shell.currentTab().getUrl());
        assertEquals(0, shell.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Taps title-bar action 1 and waits up to a second for the mail intent; its stream must be a
     * zip from the provider holding exactly the day's .log file and then info.txt.
     */
    private void exportsTheDayLogAndInfo() throws Exception {
        ((com.tuyafeng.support.widget.TitleBar) find(top(shell).requireView(),
                com.tuyafeng.support.widget.TitleBar.class)).findAction(1).performClick();
        android.content.Intent report = null;
        for (int i = 0; i < 50 && report == null; i++) {
            Thread.sleep(20);
            idle();
            report = shadowOf(shell).getNextStartedActivity();
        }
        // The zip is only attached once written off the main thread, hence the polling above.
        assertEquals("message/rfc822", report.getType());
        android.net.Uri zip = report.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        assertTrue(zip.toString().startsWith("content://mark.via.provider/"));
        List<String> names = new java.util.ArrayList<>();
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(
                shell.getContentResolver().openInputStream(zip))) {
            for (java.util.zip.ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        assertEquals(2, names.size());
        assertTrue(names.get(0).endsWith(".log"));
        assertEquals("info.txt", names.get(1));
    }

    /**
     * Compares each visible row's text with the string resource; a row that is not shown fails
     * with an AssertionError.
     */
    static View aboutRow(androidx.recyclerview.widget.RecyclerView items, int title) {
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(items.getContext().getString(title))) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no row");
    }
}
