/*
 * Implements FilterSelectionListener by reading and writing the keyIndex field of the
 * QuickFindDialog held in target. Both methods ignore the type argument. target must hold a
 * QuickFindDialog before either callback runs. After the no-argument constructor it is null, which
 * throws NullPointerException, and any other type throws ClassCastException.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SemverCallbacks implements FilterSelectionListener {

    public Object target;


    public SemverCallbacks(Object target) {
        this.target = target;
    }

    public SemverCallbacks() {
    }

    @Override
    public int getIndex(int type) {
        return ((QuickFindDialog) this.target).keyIndex;
    }

    @Override
    public void setIndex(int type, int index) {
        ((QuickFindDialog) this.target).keyIndex = index;
    }

}
