/*
 * Exercises the catalogue screen (Main) and the theme preview (PlugINActivity) under Robolectric,
 * against a local HTTP server that serves a catalogue data file. openMain starts that server from
 * ThemeServer.DIR's themes.txt unless the test already started one, builds Main, and polls until
 * its emoji list and grid adapter exist, because the catalogue arrives asynchronously. grid forces
 * a fixed layout so the GridView creates child views that can be inspected, and next takes the
 * most recent Intent the activity started. stopServer stops whatever server a test left running.
 */
package com.ixlefen.androidl.keyboard;

import static com.ixlefen.androidl.keyboard.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import themeserver.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Intent actions handed to installPackage, so that a registered package answers Main's query
     * for theme or emoji plugins.
     */
    private static final String THEME = "com.androidlplugintheme.THEME";
    private static final String EMOJI = "com.emojistyle.ANDROIDLEMOJI";
    private HttpServer server;

    @After
    public void stopServer() {
        // Null when a test never started a server, as in previewOfThemeWithoutImageShowsNone.
        if (server != null)
            server.stop(0);
    }

    private Main openMain() throws Exception {
        // Tests that need a different data file or a dead server assign server first, and this
        // check keeps openMain from replacing it.
        if (server == null)
            server = startServer(new File(ThemeServer.DIR, "themes.txt"));
        final Main main = Robolectric.setupActivity(Main.class);
        // waitFor returns after its last round without failing, so a load that never finishes
        // shows up as a later assertion failure, not here.
        waitFor(() -> main.emojiPackages != null && main.gridAdapter != null);
        return main;
    }

    private static GridView grid(Main main) {
        GridView grid = main.findViewById(R.id.GridView1);
        // Without an explicit measure and layout the GridView has no size and lays out no
        // children, so getChildAt would return null; 640 by 1200 is large enough for all three
        // catalogue entries.
        grid.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 640, 1200);
        return grid;
    }

    private static int visibility(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void themeGridShowsThumbnailsAndCheckMark() throws Exception {
        // Judging by gridOpensPreviewOrStorePage, the served list has the built-in theme at 0,
        // neon at 1 and ocean at 2, so choosing neon should put the check mark (imageView2) on
        // child 1 only.
        prefs().edit().putString("EXTRA_PACKAGE", "com.androidltheme.neon").commit();
        Main main = openMain();
        assertFalse(main.progressDialog.isShowing());
        GridView grid = grid(main);
        assertEquals(3, grid.getChildCount());
        assertEquals(View.GONE, visibility(grid.getChildAt(0), R.id.imageView2));
        assertEquals(View.VISIBLE, visibility(grid.getChildAt(1), R.id.imageView2));
        ImageView thumbnail = grid.getChildAt(2).findViewById(R.id.imageView1);
        // Thumbnails arrive after the grid is built, so the test polls for the drawable before
        // reading its size.
        waitFor(() -> thumbnail.getDrawable() != null);
        assertEquals(96, thumbnail.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void failedRequestSaysSo() throws Exception {
        // Starting and at once stopping the server leaves theme.server pointing at a port where
        // nothing answers, so Main's request fails and it should show the error toast.
        server = startServer(new File(ThemeServer.DIR, "themes.txt"));
        server.stop(0);
        Main main = Robolectric.setupActivity(Main.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error Occured to get data.", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.lay_lollipop).performClick();
        // With no catalogue loaded, the test only checks that choosing the built-in emoji style
        // leaves the soft input hidden.
        assertFalse(shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void gridOpensPreviewOrStorePage() throws Exception {
        // Installing neon makes position 1 open a preview; ocean stays uninstalled, so position 2
        // should open its store page instead.
        installPackage("com.androidltheme.neon", THEME);
        Main main = openMain();
        // Position 0 is the built-in theme, so its preview carries the app's own package name.
        String[] expected = {APP, "com.androidltheme.neon"};
        for (int position = 0; position < 2; position++) {
            grid(main).performItemClick(null, position, 0);
            Intent preview = next(main);
            assertEquals(PlugINActivity.class.getName(), preview.getComponent().getClassName());
            assertEquals(position, preview.getIntExtra("position", -1));
            assertEquals(expected[position], preview.getStringExtra("pname"));
        }
        grid(main).performItemClick(null, 2, 0);
        assertEquals("market://details?id=com.androidltheme.ocean", next(main).getDataString());
    }

    @Test
    public void emojiStylesAreChosenOrOffered() throws Exception {
        // Registering galaxy as an emoji plugin should make the second emoji option (lay_galaxy)
        // visible.
        installPackage("com.emojistyle.galaxy", EMOJI);
        Main main = openMain();
        InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertEquals(View.VISIBLE, visibility(main.getWindow().getDecorView(), R.id.lay_galaxy));
        main.findViewById(R.id.lay_galaxy).performClick();
        assertEquals(1, prefs().getInt("emoji", 0));
        assertEquals("com.emojistyle.galaxy", prefs().getString("EmojiPackage", null));
        assertEquals(View.VISIBLE, visibility(main.getWindow().getDecorView(), R.id.imageView5));
        assertEquals(View.GONE, visibility(main.getWindow().getDecorView(), R.id.imageView4));
        // Picking a plugin style is expected to show the soft input, and going back to the
        // built-in style to hide it.
        assertTrue(shadowOf(imm).isSoftInputVisible());

        main.findViewById(R.id.lay_lollipop).performClick();
        assertEquals(0, prefs().getInt("emoji", 1));
        assertEquals(APP, prefs().getString("EmojiPackage", null));
        assertEquals(View.VISIBLE, visibility(main.getWindow().getDecorView(), R.id.imageView4));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void emojiStyleNotInstalledOpensStoreAndFallsBackOnResume() throws Exception {
        // A stored choice naming a package that is not installed should be reset to the built-in
        // style when Main opens, while clicking that option should lead to its store page.
        prefs().edit().putInt("emoji", 1).putString("EmojiPackage", "com.emojistyle.galaxy").commit();
        Main main = openMain();
        assertEquals(0, prefs().getInt("emoji", 1));
        assertEquals(View.VISIBLE, visibility(main.getWindow().getDecorView(), R.id.imageView4));
        main.findViewById(R.id.lay_galaxy).performClick();
        assertEquals("market://details?id=com.emojistyle.galaxy", next(main).getDataString());
    }

    @Test
    public void singleEmojiStyleHidesOptionAndAppliesBuiltIn() throws Exception {
        File data = File.createTempFile("themes", ".txt");
        // Two catalogue lines, both naming the app's own package; with only the built-in emoji
        // style, the second option should be hidden and the stored emoji value of 5 reset to 0.
        Files.write(data.toPath(), ("12," + APP + ",builtin.png\n20," + APP + ",emoji_builtin.png\n").getBytes());
        server = startServer(data);
        prefs().edit().putInt("emoji", 5).commit();
        Main main = openMain();
        assertEquals(View.GONE, visibility(main.getWindow().getDecorView(), R.id.lay_galaxy));
        assertEquals(0, prefs().getInt("emoji", 5));
    }

    @Test
    public void settingsAndAdButtons() throws Exception {
        Main main = openMain();
        main.findViewById(R.id.imageView3).performClick();
        assertEquals(KeyboardSettings.class.getName(), next(main).getComponent().getClassName());
        InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        // imageView6 acts as a toggle: the first click shows the soft input and the second hides
        // it.
        main.findViewById(R.id.imageView6).performClick();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        main.findViewById(R.id.imageView6).performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void previewAppliesThemeAndGridMovesCheckMark() throws Exception {
        installPackage("com.androidltheme.neon", THEME);
        // Creating LatinIME first puts the keyboard service in place while the preview applies a
        // theme.
        Robolectric.setupService(LatinIME.class);
        Main main = openMain();
        for (int position = 0; position < 2; position++) {
            grid(main).performItemClick(null, position, 0);
            Intent intent = next(main);
            PlugINActivity preview = Robolectric.buildActivity(PlugINActivity.class, intent).setup().get();
            ImageView image = preview.findViewById(R.id.imageView1);
            // The built-in preview is expected to set example_image as the background, and a
            // plugin preview to set its image as the drawable; a plugin's image resolves to icon_l
            // because installPackage's Resources answer every drawable name with it.
            int shown = position == 0 ? shadowOf(image.getBackground()).getCreatedFromResId()
                    : shadowOf(image.getDrawable()).getCreatedFromResId();
            assertEquals(position == 0 ? R.drawable.example_image : R.drawable.icon_l, shown);
            preview.findViewById(R.id.button1).performClick();
            assertTrue(preview.isFinishing());
            // Applying writes the theme both as a string layout and as an int number: 0 for the
            // built-in theme and 300 for the first installed plugin.
            assertEquals(position == 0 ? "0" : "300", prefs().getString("pref_keyboard_layout", null));
            assertEquals(position == 0 ? 0 : 300, prefs().getInt("themeNumber", -1));
            // Delivers the preview's result to Main with result code 1; the grid is then laid out
            // again, and the check mark should sit on the applied position, with 1 - position
            // being the other entry.
            shadowOf(main).receiveResult(intent, 1, null);
            GridView grid = grid(main);
            assertEquals(View.VISIBLE, visibility(grid.getChildAt(position), R.id.imageView2));
            assertEquals(View.GONE, visibility(grid.getChildAt(1 - position), R.id.imageView2));
        }
    }

    @Test
    public void previewOfThemeWithoutImageShowsNone() {
        installPackage("com.androidltheme.bare", THEME);
        // Giving the bare package the app's plain Resources drops installPackage's override that
        // answers every name with icon_l, so the preview is expected to find no image.
        ShadowPackageManager.resources.put("com.androidltheme.bare", RuntimeEnvironment.getApplication().getResources());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlugINActivity.class)
                .putExtra("position", 1).putExtra("pname", "com.androidltheme.bare");
        PlugINActivity preview = Robolectric.buildActivity(PlugINActivity.class, intent).setup().get();
        assertNull(((ImageView) preview.findViewById(R.id.imageView1)).getDrawable());
    }
}
