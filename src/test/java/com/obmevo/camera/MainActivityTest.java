/*
 * Checks what MainActivity shows on start: the filter chain on the GL preview in draw order, the
 * compass, the starting zoom text, and the orientation it requests on a phone and on a 600dp
 * tablet.
 */
package com.obmevo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.grantAll(Host.prepareDevice());
    }

    @Test
    public void startsWithControlsAndFilterChainOnPreview() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        List<String> chain = new ArrayList<String>();
        for (GPUImageFilter filter : ((GPUImageFilterGroup) Host.preview(activity).getFilter()).getMergedFilters()) {
            chain.add(filter.getClass().getSimpleName());
        }
        // The other tests reach filters by these positions: transform at 0 and the recorder draw
        // filter last.
        assertEquals(List.of("GPUImageTransformFilter", "GPUImageMonochromeFilter", "GPUImageSaturationFilter",
                "GPUImageExposureFilter", "RecorderDrawFilter"), chain);
        assertNotNull(activity.findViewById(R.id.compass));
        // Zoom starts at 1.00, padded with a space to the five characters of 45.00.
        assertEquals(" 1.00", ((TextView) activity.findViewById(R.id.txtZoom)).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletAsksForLandscape() {
        // With the sw600dp qualifier the activity asks for landscape and the capture button stays
        // visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(activity.findViewById(R.id.btnCapture).isShown());
    }
}
