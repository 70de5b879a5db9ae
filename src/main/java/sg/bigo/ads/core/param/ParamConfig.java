/*
 * Builds an ad parameter set on top of ParamBase: the constructor copies four item arrays into the
 * inherited lists and stores each map entry through putParam, applyParams adds further entries
 * later, and bindAsync defers bind to a task runner.
 */
package sg.bigo.ads.core.param;

import android.content.Context;

import java.util.Arrays;
import java.util.Map;

import sg.bigo.ads.api.core.AdInfo;
import sg.bigo.ads.common.utils.CollectionUtils;

public class ParamConfig extends ParamBase {
    public ParamConfig(AdInfo adInfo, ParamItem[] baseItems, ParamItem[] extraItems, ParamItem[] optionalItems, ParamItem[] customItems, Map<String, String> map) {
        super(adInfo);
        this.baseItems.addAll(Arrays.asList(baseItems));
        this.extraItems.addAll(Arrays.asList(extraItems));
        this.optionalItems.addAll(Arrays.asList(optionalItems));
        this.customItems.addAll(Arrays.asList(customItems));
        // Map entries are stored only after all four item lists are filled, and a null map throws
        // here.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            putParam(entry.getKey(), entry.getValue());
        }
    }

    public final void applyParams(Map<String, String> map) {
        if (!CollectionUtils.isEmpty(map)) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                putParam(entry.getKey(), entry.getValue());
            }
        }
    }

    // Runs bind on the task runner instead of the calling thread.
    public void bindAsync(final Context context, final boolean flag) {
        // bind runs later with the captured context and flag, so parameters are not yet bound when
        // bindAsync returns.
        sg.bigo.ads.common.task.TaskRunner.post(1, new Runnable() {
            @Override
            public final void run() {
                ParamConfig.this.bind(context, flag);
            }
        });
    }
}
