/*
 * Drives WaterMarker and FileManagerActivity through Robolectric as a user would: clicking
 * buttons, reading started intents through shadows and feeding results back with receiveResult.
 * The file browser runs on real folders under a TemporaryFolder, reached from "/" by walkTo, which
 * clicks one folder row per path component. labels reads the rows back through the list adapter,
 * and click picks a row by its label. A picked path travels from the browser's result intent under
 * SrcFileName into WaterMarker's hint text and from there into the preview intent's extras.
 */
package com.jalbero.android.watermarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Tests for the main screen and the file browser: settings kept, picking an image, preview before
 *  a pick. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A fresh folder per test, removed afterwards; tests take its canonical form so the path
     * walkTo compares with the browser's shown path has no links or relative parts.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Spinner ids in the order that picked positions and the preview's font extras are matched
     * against.
     */
    private static final int[] SPINNERS = {R.id.fontNameSpinner, R.id.fontColorSpinner,
            R.id.fontStyleSpinner, R.id.fontSizeSpinner};

    @Test
    public void settingsAreKeptAcrossRestarts() {
        ActivityController<WaterMarker> first = Robolectric.buildActivity(WaterMarker.class).setup();
        WaterMarker a = first.get();
        for (int id : SPINNERS) {
            // On a fresh start every spinner sits at position 0 and alpha at 123.
            assertEquals(0, ((Spinner) a.findViewById(id)).getSelectedItemPosition());
        }
        assertEquals(123, ((SeekBar) a.findViewById(R.id.alpha_seekbar)).getProgress());

        ((EditText) a.findViewById(R.id.wmText)).setText("(c) me");
        // The last entry of each spinner (counts 3, 9, 4, 5 give 2, 8, 3, 4), so restoring must
        // reach the top of each range.
        int[] picked = {2, 8, 3, 4};
        for (int i = 0; i < SPINNERS.length; i++) {
            ((Spinner) a.findViewById(SPINNERS[i])).setSelection(picked[i]);
        }
        ((SeekBar) a.findViewById(R.id.alpha_seekbar)).setProgress(200);
        // b is a new instance without saved instance state, so the values it shows can only come
        // from what a kept while running down to destroy.
        first.pause().stop().destroy();

        WaterMarker b = Robolectric.buildActivity(WaterMarker.class).setup().get();
        assertEquals("(c) me", ((EditText) b.findViewById(R.id.wmText)).getText().toString());
        for (int i = 0; i < SPINNERS.length; i++) {
            assertEquals(picked[i], ((Spinner) b.findViewById(SPINNERS[i])).getSelectedItemPosition());
        }
        assertEquals(200, ((SeekBar) b.findViewById(R.id.alpha_seekbar)).getProgress());
    }

    @Test
    public void pickedImageIsShownAndPreviewed() throws Exception {
        File dir = tmp.newFolder("pics").getCanonicalFile();
        // One subfolder, two images with different case and one non-image, to check what the
        // browser lists and in which order.
        new File(dir, "sub").mkdir();
        for (String name : new String[] {"a.JPG", "b.png", "notes.txt"}) {
            new File(dir, name).createNewFile();
        }
        WaterMarker main = Robolectric.buildActivity(WaterMarker.class).setup().get();
        ((EditText) main.findViewById(R.id.wmText)).setText("mark");
        main.findViewById(R.id.fileSelectBtn).performClick();
        // The select button must start its activity for a result, under SELECT_SRC_FILE_REQUEST.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WaterMarker.SELECT_SRC_FILE_REQUEST, pick.requestCode);

        // The browser starts from the very intent WaterMarker sent, so whatever it carries reaches
        // it.
        FileManagerActivity fm = startBrowser(pick.intent);
        assertEquals("/", xPath(fm));
        walkTo(fm, dir);
        // Expected rows: the two back rows, then the folder, then the images; notes.txt is left
        // out.
        assertEquals(Arrays.asList(main.getString(R.string.ret_root),
                main.getString(R.string.ret_prev), "sub", "a.JPG", "b.png"), labels(fm));
        // Icons by row: root and parent rows have their own, folders the folder icon, each image
        // the doc icon; compared pixel by pixel with sameAs.
        int[] icons = {R.drawable.back_root, R.drawable.back_prev, R.drawable.folder,
                R.drawable.doc, R.drawable.doc};
        ListView list = fm.getListView();
        for (int i = 0; i < icons.length; i++) {
            // No recycled view is passed, so each row is built afresh by the adapter.
            ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.imageIcon);
            assertTrue("row " + i, ((BitmapDrawable) icon.getDrawable()).getBitmap()
                    .sameAs(BitmapFactory.decodeResource(fm.getResources(), icons[i])));
        }

        click(fm, "a.JPG");
        // Picking a file closes the browser with RESULT_OK and the full path under SrcFileName.
        assertTrue(fm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fm).getResultCode());
        Intent result = shadowOf(fm).getResultIntent();
        String path = new File(dir, "a.JPG").getPath();
        assertEquals(path, result.getStringExtra("SrcFileName"));

        // receiveResult hands the browser's result to main under the request the pick was started
        // with.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals(path, ((TextView) main.findViewById(R.id.srcFileNameHint)).getText().toString());
        main.findViewById(R.id.previewBtn).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(ImgPreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bundle extras = preview.getExtras();
        assertEquals(path, extras.getString("SrcFileName"));
        assertEquals("mark", extras.getString("WmText"));
        // Nothing was chosen on the spinners, so each font extra must be entry 0 of its array and
        // the alpha the default 123.
        String[][] arrays = {
                main.getResources().getStringArray(R.array.fontName_array),
                main.getResources().getStringArray(R.array.fontColor_array),
                main.getResources().getStringArray(R.array.fontStyle_array),
                main.getResources().getStringArray(R.array.fontSize_array)};
        String[] keys = {"WmFontName", "WmFontColor", "WmFontStyle", "WmFontSize"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], arrays[i][0], extras.getString(keys[i]));
        }
        assertEquals(123, extras.getInt("WmAlpha"));
    }

    @Test
    public void previewBeforePickOnlyHints() {
        WaterMarker main = Robolectric.buildActivity(WaterMarker.class).setup().get();
        main.findViewById(R.id.previewBtn).performClick();
        // Without a picked file the preview button only shows the hint text as a toast and starts
        // nothing.
        assertEquals(main.getString(R.string.srcFileNameHintStr), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void onlyImagesOfAnyCaseAreListed() throws Exception {
        File dir = tmp.newFolder("mixed").getCanonicalFile();
        // Mixed-case image extensions and a file named just png are expected in the list; names
        // ending otherwise, such as .jpg.txt or .tiff, are not.
        for (String name : new String[] {"c.JPEG", "d.Gif", "e.bmp", "png", "README",
                "f.jpg.txt", "g.tiff"}) {
            new File(dir, name).createNewFile();
        }
        FileManagerActivity fm = startBrowser(null);
        walkTo(fm, dir);
        List<String> rows = labels(fm);
        // subList(2, ...) skips the two back rows at the top.
        assertEquals(Arrays.asList("c.JPEG", "d.Gif", "e.bmp", "png"), rows.subList(2, rows.size()));
    }

    @Test
    public void backRowsLeadToParentAndRoot() throws Exception {
        // newFolder("up", "down") makes the nested folder up/down, so its parent is a folder the
        // browser lists.
        File dir = tmp.newFolder("up", "down").getCanonicalFile();
        FileManagerActivity fm = startBrowser(null);
        walkTo(fm, dir);
        click(fm, fm.getString(R.string.ret_prev));
        assertEquals(dir.getParent(), xPath(fm));
        assertTrue(labels(fm).contains("down"));
        click(fm, fm.getString(R.string.ret_root));
        assertEquals("/", xPath(fm));
        // At "/" there is no root row to go back with.
        assertFalse(labels(fm).contains(fm.getString(R.string.ret_root)));
    }

    @Test
    @SuppressWarnings("removal")
    public void folderThatCannotBeListedKeepsTheList() throws Exception {
        File dir = tmp.newFolder("shown").getCanonicalFile();
        File gone = new File(dir, "gone");
        gone.mkdir();
        FileManagerActivity fm = startBrowser(null);
        walkTo(fm, dir);
        ListAdapter before = fm.getListView().getAdapter();
        // The folder disappears after its row is clicked (the first read check), before it is
        // listed (the second).
        System.setSecurityManager(new SecurityManager() {
            int reads;
            // Every other permission is allowed, so installing this manager and removing it in the
            // finally block are not refused.
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkRead(String file) {
                // The && makes only checks on the gone path advance the count, so other files'
                // reads don't trigger the delete.
                if (file.equals(gone.getPath()) && ++reads == 2) {
                    gone.delete();
                }
            }
        });
        try {
            click(fm, "gone");
        } finally {
            // Removed even when the click throws, so the manager cannot reach later tests in the
            // same JVM.
            System.setSecurityManager(null);
        }
        // A failed listing must leave the browser where it was: same path, the error toast, and
        // the same adapter object rather than a rebuilt one.
        assertEquals(dir.getPath(), xPath(fm));
        assertEquals(fm.getString(R.string.err_text), ShadowToast.getTextOfLatestToast());
        assertSame(before, fm.getListView().getAdapter());
        assertTrue(labels(fm).contains("gone"));
    }

    @Test
    public void cancelledPickKeepsEarlierSelection() {
        WaterMarker main = Robolectric.buildActivity(WaterMarker.class).setup().get();
        // This path is never opened; only the hint text and the preview intent depend on it.
        Intent picked = new Intent().putExtra("SrcFileName", "/pics/x.png");
        main.findViewById(R.id.fileSelectBtn).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        main.findViewById(R.id.fileSelectBtn).performClick();
        // A cancelled second pick with no data must keep the first path and leave the preview
        // startable.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("/pics/x.png",
                ((TextView) main.findViewById(R.id.srcFileNameHint)).getText().toString());
        main.findViewById(R.id.previewBtn).performClick();
        assertEquals(ImgPreviewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static FileManagerActivity startBrowser(Intent intent) {
        // setup runs the activity up to resumed; with a null intent Robolectric supplies a default
        // one.
        return Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
    }

    private static String xPath(FileManagerActivity fm) {
        // The xPath view holds the folder the browser is showing.
        return ((TextView) fm.findViewById(R.id.xPath)).getText().toString();
    }

    private static List<String> labels(FileManagerActivity fm) {
        ListAdapter adapter = fm.getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The cast assumes the adapter's items are the row labels as strings.
            labels.add((String) adapter.getItem(i));
        }
        return labels;
    }

    /** Clicks the row with this label, as a user would. */
    private static void click(FileManagerActivity fm, String label) {
        int row = labels(fm).indexOf(label);
        if (row < 0) {
            // fail throws, so the click below never runs with -1.
            fail(label + " is not listed in " + xPath(fm));
        }
        // Even with a null view this calls the list's item click listener with this position and
        // id.
        fm.getListView().performItemClick(null, row, row);
    }

    /** Walks from "/" to dir by its folder rows. */
    private static void walkTo(FileManagerActivity fm, File dir) {
        // Iterating a Path yields its names without the root, e.g. /tmp/x/pics gives tmp, x, pics,
        // each clicked in turn; fm must therefore be showing "/" on entry.
        for (Path part : dir.toPath()) {
            click(fm, part.toString());
        }
        assertEquals(dir.getPath(), xPath(fm));
    }
}
