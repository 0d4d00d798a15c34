/*
 * Keeps view models in insertion order. clear() calls each model's release-clear method and only
 * then empties the map.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;

public final class ViewModelStore {

    public final LinkedHashMap viewModels;

    public ViewModelStore(){
        this.viewModels = new LinkedHashMap();
    }

    public final void clear() {
        Iterator viewModels = this.viewModels.values().iterator();

        ProtoBaseClass viewModel;
        while(viewModels.hasNext()) {
            viewModel = (ProtoBaseClass)viewModels.next();
            viewModel.clear$lifecycle_viewmodel_release();
        }

        // Emptied only after every model is cleared; an exception from one model leaves the map as
        // it was.
        this.viewModels.clear();
    }
}
