/*
 * Inflates each XML file in the module's layout folder through its generated R.layout id and
 * gathers every failure, so one run reports all broken layouts at once. A cloned inflater with a
 * factory turns each fragment tag into a bare View, so fragment classes are never instantiated,
 * while every other tag goes through normal inflation.
 */
package jp.co.solnevan.mtl.cameranalbum.android.core;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.R;

/** Every layout in src/main/res/layout inflates. */
@RunWith(AppTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a <fragment> stands as a plain view here: each fragment's own layout is in the list too
        LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return onCreateView(name, context, attrs);
            }
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // Returning null hands every other tag back to the inflater's default handling.
                return name.equals("fragment") ? new View(context, attrs) : null;
            }
        });
        List<String> failed = new ArrayList<String>();
        // The path is relative, so it resolves against the test process's working directory.
        for (String file : new File("src/main/res/layout").list()) {
            // A file named a.xml becomes a, which is then looked up as the static field
            // R.layout.a.
            String name = file.replace(".xml", "");
            try {
                int id = R.layout.class.getField(name).getInt(null);
                // The FrameLayout supplies layout params for the root without the view being
                // attached to it.
                assertNotNull(name, inflater.inflate(id, new FrameLayout(activity), false));
            } catch (Throwable e) {
                failed.add(name + ": " + e);
            }
        }
        if (!failed.isEmpty()) {
            throw new AssertionError(failed.toString());
        }
    }
}
