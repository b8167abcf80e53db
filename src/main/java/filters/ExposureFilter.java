/*
 * Keeps the GPUImageExposureFilter it places in its group, so setExposure changes that same
 * instance while it is in the preview.
 */
package filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;

/**
 * Brightens the preview; 0 leaves it as it is.
 */
public class ExposureFilter extends BaseFilter {
    private final GPUImageExposureFilter exposureFilter;

    public ExposureFilter(float exposure) {
        this(new GPUImageExposureFilter(exposure));
    }

    private ExposureFilter(GPUImageExposureFilter exposureFilter) {
        super(exposureFilter);
        this.exposureFilter = exposureFilter;
    }

    public void setExposure(float exposure) {
        exposureFilter.setExposure(exposure);
    }
}
