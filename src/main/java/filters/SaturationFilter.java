/*
 * Holds its GPUImageSaturationFilter both as the group's filter and as a field. The private
 * constructor lets one instance serve both roles, so setSaturation reaches the filter inside the
 * running group.
 */
package filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Changes the preview's colour saturation; 1 leaves it as it is.
 */
public class SaturationFilter extends BaseFilter {
    private final GPUImageSaturationFilter saturationFilter;

    public SaturationFilter(float saturation) {
        this(new GPUImageSaturationFilter(saturation));
    }

    private SaturationFilter(GPUImageSaturationFilter saturationFilter) {
        super(saturationFilter);
        this.saturationFilter = saturationFilter;
    }

    public void setSaturation(float saturation) {
        saturationFilter.setSaturation(saturation);
    }
}
