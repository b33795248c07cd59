/*
 * Checks the preview, save and about screens and WaterMarkUtil's two calls against real PNG files
 * written into a TemporaryFolder. The preview draws behind a progress dialog that a worker's
 * message closes, so tests read its bitmap through shownBitmap, which waits for that dialog to
 * close; saves end in a toast that awaitToast polls for. Each wait sleeps, then idles the main
 * looper so posted messages run, and gives up after 500 rounds of 10 ms. confirm clears recorded
 * toasts before pressing OK, so a later awaitToast only sees toasts from that save.
 */
package com.jalbero.android.watermarker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Tests for the preview, save and about screens, and WaterMarkUtil's calls. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opaque blue, distinct from the red text, so untouched pixels can be compared exactly.
     */
    private static final int SOURCE = Color.rgb(20, 60, 200);

    @Test
    public void previewDrawsTheTextOnTheImage() throws Exception {
        File src = image("photo.png", 200, 100, SOURCE);
        ImgPreviewActivity preview = startPreview(src.getPath());
        Bitmap shown = shownBitmap(preview);
        assertNotNull(shown);
        assertEquals(200, shown.getWidth());
        assertEquals(100, shown.getHeight());
        // Text of size 48 at (5, 5): its box runs down to the baseline at 53.
        int red = 0;
        // Counts exact red pixels in rows 5 to 53 and columns 5 to 99; more than 50 shows text was
        // drawn, while anti-aliased edge pixels don't count.
        for (int y = 5; y <= 53; y++) {
            for (int x = 5; x < 100; x++) {
                red += shown.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        assertTrue("text pixels: " + red, red > 50);
        // Points far right and below, and just above-left of the text, keep the source colour.
        assertEquals(SOURCE, shown.getPixel(190, 90));
        assertEquals(SOURCE, shown.getPixel(2, 2));
    }

    @Test
    public void saveWritesPngAndJpg() throws Exception {
        File src = image("photo.png", 200, 100, SOURCE);
        ImgPreviewActivity preview = startPreview(src.getPath());
        Bitmap shown = shownBitmap(preview);

        AlertDialog dialog = openSaveDialog(preview);
        String proposed = ((EditText) dialog.findViewById(R.id.nameEdit)).getText().toString();
        // The proposed name is the source's folder plus its base name and _wm, e.g. photo.png in
        // the temp root gives root/photo_wm; the chosen format adds the extension.
        assertEquals(new File(tmp.getRoot(), "photo_wm").getPath(), proposed);
        confirm(dialog);
        File png = new File(proposed + ".png");
        // The write finishes later; the success toast marks when the file can be read.
        awaitToast(preview, R.string.success_text);
        // PNG is lossless, so the saved file must match the shown bitmap exactly.
        assertTrue(BitmapFactory.decodeFile(png.getPath()).sameAs(shown));

        dialog = openSaveDialog(preview);
        ((RadioButton) dialog.findViewById(R.id.radio_jpg)).setChecked(true);
        confirm(dialog);
        awaitToast(preview, R.string.success_text);
        // JPEG is lossy, so only the width is compared.
        Bitmap jpg = BitmapFactory.decodeFile(proposed + ".jpg");
        assertEquals(200, jpg.getWidth());

        preview.findViewById(R.id.cancelBtn).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void existingFileIsOverwrittenOnlyAfterOk() throws Exception {
        File src = image("photo.png", 200, 100, SOURCE);
        ImgPreviewActivity preview = startPreview(src.getPath());
        Bitmap shown = shownBitmap(preview);
        File png = new File(tmp.getRoot(), "photo_wm.png");
        // Three bytes that are no image, so a kept file is told apart from a rewritten one.
        byte[] old = {1, 2, 3};
        Files.write(png.toPath(), old);

        // Cancel first, then OK: each save finds the existing file and asks; after cancel the old
        // bytes stay, after OK they are replaced.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            confirm(openSaveDialog(preview));
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(preview.getString(R.string.duplicateFileTitle),
                    shadowOf(ask).getTitle().toString());
            ask.getButton(button).performClick();
            // Idling runs whatever the pressed button posted before the file is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (button == DialogInterface.BUTTON_NEGATIVE) {
                assertArrayEquals(old, Files.readAllBytes(png.toPath()));
            }
        }
        awaitToast(preview, R.string.success_text);
        assertTrue(BitmapFactory.decodeFile(png.getPath()).sameAs(shown));
    }

    @Test
    public void saveIntoMissingFolderFails() throws Exception {
        ImgPreviewActivity preview = startPreview(image("photo.png", 20, 20, SOURCE).getPath());
        shownBitmap(preview);
        AlertDialog dialog = openSaveDialog(preview);
        ((EditText) dialog.findViewById(R.id.nameEdit)).setText(tmp.getRoot() + "/no/such/name");
        confirm(dialog);
        awaitToast(preview, R.string.fail_text);
    }

    @Test
    public void aboutShowsLabelAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("WaterMarker", ((TextView) about.findViewById(R.id.aboutAppName)).getText().toString());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.aboutAppVersion)).getText().toString());
        about.findViewById(R.id.aboutOkBtn).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void imageWaterMarkIsDrawnAtItsPlaceWithAlpha() throws Exception {
        File src = image("big.png", 100, 80, Color.WHITE);
        File mark = image("mark.png", 10, 10, Color.BLACK);
        // The mark is placed with its top-left at (20, 30) and alpha 128 of 255.
        Bitmap out = WaterMarkUtil.AddImageWaterMark(src.getPath(), mark.getPath(), 20, 30, 128);
        assertEquals(100, out.getWidth());
        assertEquals(80, out.getHeight());
        // (25, 35) lies under the mark: black at 128 of 255 over white leaves red near 255 × (1 −
        // 128/255) = 127, so 110 to 145 allows for rounding.
        int under = Color.red(out.getPixel(25, 35));
        assertTrue("blended: " + under, under > 110 && under < 145);
        // One pixel left of the mark; (25, 40) is one row below its last row 39, and (60, 60) is
        // far off; all stay white.
        assertEquals(Color.WHITE, out.getPixel(19, 35));
        assertEquals(Color.WHITE, out.getPixel(25, 40));
        assertEquals(Color.WHITE, out.getPixel(60, 60));
    }

    @Test
    public void labelsMapToColoursAndStyles() throws Exception {
        // The source is never needed here; the activity only serves as receiver for the private
        // converters.
        ImgPreviewActivity preview = startPreview("/no/such.png");
        String[] colours = preview.getResources().getStringArray(R.array.fontColor_array);
        // Expected colours by array position; two are ARGB literals because Color has no constant
        // for them.
        int[] expected = {Color.WHITE, Color.BLACK, Color.RED, 0xFFFFA500, Color.YELLOW,
                Color.GREEN, Color.CYAN, Color.BLUE, 0xFF800080};
        // The converters are private, so they are reached by reflection; renaming one makes
        // getDeclaredMethod throw NoSuchMethodException.
        Method colour = ImgPreviewActivity.class.getDeclaredMethod("convertFontColor", String.class);
        colour.setAccessible(true);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(colours[i], expected[i], colour.invoke(preview, colours[i]));
        }
        String[] styles = preview.getResources().getStringArray(R.array.fontStyle_array);
        int[] expectedStyles = {Typeface.NORMAL, Typeface.ITALIC, Typeface.BOLD, Typeface.BOLD_ITALIC};
        Method style = ImgPreviewActivity.class.getDeclaredMethod("convertFontStyle", String.class);
        style.setAccessible(true);
        for (int i = 0; i < expectedStyles.length; i++) {
            assertEquals(styles[i], expectedStyles[i], style.invoke(preview, styles[i]));
        }
    }

    @Test
    public void undecodableSourceGivesNothing() throws Exception {
        File text = tmp.newFile("notes.png");
        Files.write(text.toPath(), "not an image".getBytes());
        File mark = image("mark.png", 10, 10, Color.BLACK);
        // Both calls return null when the source doesn't decode, rather than throwing.
        assertNull(WaterMarkUtil.AddTextWaterMark(text.getPath(), "x", "serif", Typeface.NORMAL,
                Color.RED, 20, 5, 5, 255));
        assertNull(WaterMarkUtil.AddImageWaterMark(text.getPath(), mark.getPath(), 0, 0, 255));

        // Saving the empty preview fails and leaves no file behind.
        ImgPreviewActivity preview = startPreview(text.getPath());
        // With nothing drawn the preview's drawable holds a null bitmap.
        assertNull(shownBitmap(preview));
        confirm(openSaveDialog(preview));
        awaitToast(preview, R.string.fail_text);
        assertFalse(new File(tmp.getRoot(), "notes_wm.png").exists());
    }

    private File image(String name, int width, int height, int colour) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(colour);
        File f = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG ignores the quality value and is lossless, so decoding gives back exactly the
            // filled colour.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Starts the preview with the extras WaterMarker sends: red bold sans-serif of size 48, opaque. */
    private static ImgPreviewActivity startPreview(String src) {
        // Colour, style and size travel as the spinner labels, as strings; the preview converts
        // them itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgPreviewActivity.class)
                .putExtra("SrcFileName", src).putExtra("WmText", "WM")
                .putExtra("WmFontName", "Sans-Serif").putExtra("WmFontColor", "Red")
                .putExtra("WmFontStyle", "Bold").putExtra("WmFontSize", "48")
                .putExtra("WmAlpha", 255);
        return Robolectric.buildActivity(ImgPreviewActivity.class, intent).setup().get();
    }

    /** Waits for the worker's message to close the progress dialog, then gives the preview's
     *  bitmap (null when nothing was drawn). */
    private static Bitmap shownBitmap(ImgPreviewActivity preview) throws Exception {
        // The newest dialog is taken to be the progress dialog, so this must run right after
        // startPreview, before another dialog opens.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        ImageView view = preview.findViewById(R.id.imgPreview);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static AlertDialog openSaveDialog(ImgPreviewActivity preview) {
        preview.findViewById(R.id.saveBtn).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm(AlertDialog dialog) {
        // Clearing old toasts first keeps awaitToast from matching a toast left by an earlier
        // save.
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK button posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitToast(ImgPreviewActivity preview, int text) throws Exception {
        await(() -> preview.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void await(BooleanSupplier done) throws Exception {
        // At most 500 rounds of 10 ms, about five seconds; each round idles the main looper so
        // messages from the worker are handled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a timeout fails the test rather than passing
        // silently.
        assertTrue(done.getAsBoolean());
    }
}
