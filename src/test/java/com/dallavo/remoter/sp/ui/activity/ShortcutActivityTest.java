package com.dallavo.remoter.sp.ui.activity;

import static com.dallavo.remoter.sp.VoiceTestSupport.click;
import static com.dallavo.remoter.sp.VoiceTestSupport.install;
import static com.dallavo.remoter.sp.VoiceTestSupport.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.utils.ApkPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class ShortcutActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        install("com.example.alpha", "alpha", true);
        install("com.example.beta", "beta", true);
    }

    /** The add tile alone opens AllApkActivity; the app picked there is saved, shows before the add tile on return and launches; AllApkActivity then leaves it out. */
    @Test
    public void addedAppShowsAndLaunches() throws Exception {
        ActivityController<ShortcutActivity> controller = Robolectric.buildActivity(ShortcutActivity.class).setup();
        RecyclerView tiles = controller.get().findViewById(R.id.apk_list);
        assertEquals(Arrays.asList("添加应用"), names(tiles));
        click(tiles, 0);
        Intent add = host.getNextStartedActivity();
        assertEquals(AllApkActivity.class.getName(), add.getComponent().getClassName());

        AllApkActivity all = Robolectric.buildActivity(AllApkActivity.class, add).setup().get();
        RecyclerView apps = all.findViewById(R.id.all_apk_list);
        assertTrue(names(apps).containsAll(Arrays.asList("alpha", "beta")));
        click(apps, names(apps).indexOf("alpha"));
        assertTrue(all.isFinishing());
        assertEquals(Arrays.asList("com.example.alpha"), ApkPrefs.load(app));

        controller.pause().resume();
        assertEquals(Arrays.asList("alpha", "添加应用"), names(tiles));
        click(tiles, 0);
        assertEquals("com.example.alpha", host.getNextStartedActivity().getComponent().getPackageName());

        RecyclerView again = Robolectric.buildActivity(AllApkActivity.class, add).setup().get().findViewById(R.id.all_apk_list);
        assertTrue(names(again).contains("beta"));
        assertFalse(names(again).contains("alpha"));
    }

    /** MENU toggles edit mode (add tile out, delete marks shown, and back); in edit mode a click removes the app from the list and the saved list; removing the last one leaves edit mode with the add tile back. */
    @Test
    public void editModeRemovesApps() throws Exception {
        ApkPrefs.save(app, new ArrayList<>(Arrays.asList("com.example.alpha", "com.example.beta")));
        ShortcutActivity a = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        RecyclerView tiles = a.findViewById(R.id.apk_list);
        assertEquals(Arrays.asList("alpha", "beta", "添加应用"), names(tiles));
        menu(a);
        assertEquals(Arrays.asList("alpha", "beta"), names(tiles));
        assertEquals(View.VISIBLE, item(tiles, 0).findViewById(R.id.apk_delete).getVisibility());
        menu(a);
        assertEquals(Arrays.asList("alpha", "beta", "添加应用"), names(tiles));
        assertEquals(View.GONE, item(tiles, 0).findViewById(R.id.apk_delete).getVisibility());

        menu(a);
        click(tiles, 0);
        assertEquals(Arrays.asList("beta"), names(tiles));
        assertEquals(Arrays.asList("com.example.beta"), ApkPrefs.load(app));
        assertNull(host.getNextStartedActivity()); // a click in edit mode launches nothing
        click(tiles, 0);
        assertEquals(Arrays.asList("添加应用"), names(tiles));
        assertTrue(ApkPrefs.load(app).isEmpty());
        click(tiles, 0); // out of edit mode: the add tile opens AllApkActivity
        assertEquals(AllApkActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
    }

    /** A saved app that is no longer installed shows no tile; removing the tile after it removes that tile's app from the saved list. */
    @Test
    public void removingAnAppAfterAnUninstalledOneRemovesThatApp() throws Exception {
        ApkPrefs.save(app, new ArrayList<>(Arrays.asList("com.example.gone", "com.example.alpha", "com.example.beta")));
        ShortcutActivity a = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        RecyclerView tiles = a.findViewById(R.id.apk_list);
        assertEquals(Arrays.asList("alpha", "beta", "添加应用"), names(tiles));
        menu(a);
        click(tiles, 0);
        assertEquals(Arrays.asList("beta"), names(tiles));
        assertEquals(Arrays.asList("com.example.gone", "com.example.beta"), ApkPrefs.load(app));
    }

    private static void menu(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    }

    /** The tile names in adapter order. */
    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) item(rv, i).findViewById(R.id.apk_name)).getText().toString());
        }
        return names;
    }
}
