/*
 * Starts as a monochrome filter at intensity 0 with white as its colour, so the preview is
 * unchanged until setIntensity raises it. The kept reference lets setIntensity and setColor change
 * the filter inside the group.
 */
package helpers;

import filters.BaseFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;

/**
 * Tints the preview with one colour; intensity 0 leaves it untinted.
 */
public class ColorTintFilter extends BaseFilter {
    private final GPUImageMonochromeFilter tintFilter;

    public ColorTintFilter() {
        this(new GPUImageMonochromeFilter(0, new float[]{1, 1, 1, 1}));
    }

    private ColorTintFilter(GPUImageMonochromeFilter tintFilter) {
        super(tintFilter);
        this.tintFilter = tintFilter;
    }

    public void setIntensity(float intensity) {
        tintFilter.setIntensity(intensity);
    }

    public void setColor(float[] color) {
        tintFilter.setColor(color);
    }
}
