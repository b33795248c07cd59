/*
 * Checks with Robolectric that the app starts where the launcher expects and that the committed
 * resource ids agree with the compiled resources. The first test resolves the launcher intent
 * through the package manager, builds that very activity class and counts each spinner's entries.
 * The second walks every nested class of R by reflection and looks each field up by name and type
 * in the runtime resource table.
 */
package com.jalbero.android.watermarker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The launcher intent resolves through the manifest to WaterMarker, whose main screen shows
     *  the four filled spinners. */
    @Test
    public void launcherStartsMainScreen() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one launcher activity must match, so a second launcher entry would fail here
        // before the name check.
        assertEquals(1, found.size());
        String name = found.get(0).activityInfo.name;
        assertEquals(WaterMarker.class.getName(), name);

        Intent start = new Intent(launch).setClassName(ctx, name);
        // Building the resolved class rather than naming WaterMarker ties the started screen to
        // what resolution returned; asSubclass throws if that class is not a WaterMarker.
        WaterMarker main = Robolectric.buildActivity(
                Class.forName(name).asSubclass(WaterMarker.class), start).setup().get();
        int[] spinners = {R.id.fontNameSpinner, R.id.fontColorSpinner, R.id.fontStyleSpinner,
                R.id.fontSizeSpinner};
        // Expected entry counts, matched to spinners by position: names 3, colours 9, styles 4,
        // sizes 5.
        int[] sizes = {3, 9, 4, 5};
        for (int i = 0; i < spinners.length; i++) {
            Spinner s = main.findViewById(spinners[i]);
            assertEquals(sizes[i], s.getCount());
        }
    }

    /** Every field of the committed R.java names the entry that the compiled resource table gives
     *  that name and type. */
    @Test
    public void committedIdsMatchCompiledResources() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        int checked = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field f : type.getFields()) {
                // The nested class's simple name serves as the resource type, e.g.
                // R.id.fontNameSpinner is looked up as id/fontNameSpinner; an unknown name gives 0
                // and fails the assertion.
                int id = ctx.getResources().getIdentifier(f.getName(), type.getSimpleName(),
                        ctx.getPackageName());
                assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
                checked++;
            }
        }
        // Total fields over all nested R classes, so adding or removing a resource without
        // updating this count fails.
        assertEquals(84, checked);
    }
}
