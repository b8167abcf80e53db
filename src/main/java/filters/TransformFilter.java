/*
 * Keeps the GPUImageTransformFilter it puts into its group, so setTransform can later pass a new
 * 4x4 matrix, as 16 floats, to that same instance.
 */
package filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

/**
 * Transforms the preview by a 4x4 matrix (the zoom scale).
 */
public class TransformFilter extends BaseFilter {
    private final GPUImageTransformFilter transformFilter;

    public TransformFilter() {
        this(new GPUImageTransformFilter());
    }

    private TransformFilter(GPUImageTransformFilter transformFilter) {
        super(transformFilter);
        this.transformFilter = transformFilter;
    }

    public void setTransform(float[] matrix) {
        transformFilter.setTransform3D(matrix);
    }
}
