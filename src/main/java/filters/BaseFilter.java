package filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * The app's filter type: a group around the GPUImage filter that does the work, so a list of
 * them nests into the preview's filter group.
 */
public class BaseFilter extends GPUImageFilterGroup {

    public BaseFilter(GPUImageFilter filter) {
        // The wrapped filter is the group's only member.
        addFilter(filter);
    }
}
