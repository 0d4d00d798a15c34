/*
 * Runs the library window's settings dialog. bindViews fills four widgets from a LibraryWindowView
 * reached through a weak reference and registers this object as their listener. Each callback then
 * writes the change back to the owner and to SharedPreferences. The auto-reload checkbox instead
 * updates a global flag and the default preferences.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;

import java.lang.ref.WeakReference;

public final class LibraryWindowSettingsFragment extends BaseDialog implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener,
  AdapterView.OnItemSelectedListener, ValueChangeListener
{
  /**
   * Handlers that touch the owner re-read it and do nothing once it has been collected.
   */
  public WeakReference ownerRef;
  public Spinner actionSpinner;
  public NumericEditText textSizeEdit;
  public CheckBox alwaysLoadCheckBox;
  public ImageView colorIcon;

  public LibraryWindowSettingsFragment(Context context, int theme)
  {
    super(context, theme);
  }

  public final boolean isAutoSaveEnabled() {
    return false;
  }

  @Override
  public final void onDismissed() {
  }

  @Override
  public final String getTitle() {
    return this.context.getString(R.string.library_window_settings_title);
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked) {
    // The checkbox state is app-wide rather than stored on the owner; apply writes it to storage
    // asynchronously.
    AppFlags.autoReloadLastPage = checked;
    SharedPreferences.Editor editor = PreferencesProvider.getPreferences(context).edit();
    editor.putBoolean("auto_reload_last_page", checked);
    editor.apply();
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    LibraryWindowView owner = (LibraryWindowView)ownerRef.get();
    // An unchanged position skips the preference write. Mode 0 is Context.MODE_PRIVATE.
    if ((owner != null) && (position != owner.closeAction)) {
      owner.closeAction = position;
      owner.activityRef.get().getSharedPreferences("library_window", 0).edit()
        .putInt("after_selection_action", owner.closeAction).apply();
    }
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent)
  {
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    LibraryWindowView owner = (LibraryWindowView)ownerRef.get();
    if (owner == null) {
      return false;
    }
    SheetsApplication host = owner.host;
    // Action 1 is MotionEvent.ACTION_UP, so the picker opens on release over the color icon. Every
    // touch is consumed either way.
    if (event.getAction() == 1) {
      if (view == colorIcon) {
        int color = owner.collapseColor;
        // The picker starts at the current collapse color, allows custom colors and offers the
        // palette plus the saved custom colors as presets.
        ColorPickerBuilder builder = ColorPickerFactory.create();
        builder.initialColor = color;
        builder.allowCustomColor = true;
        builder.listener = new ColorSelectionListener(0, this, owner);
        int[] colors = Settings.customColors.toArray();
        builder.setPresets(ColorAttrs.colorPalette, colors);
        builder.cancelText = host.activity.getString(R.string.cancelText);
        builder.show(host.activity);
      }
      return true;
    }
    return true;
  }

  @Override
  public final void bindViews(View view, DialogBuilder builder) {
    LibraryWindowView owner = (LibraryWindowView)ownerRef.get();
    // If the owner is gone, the fields stay null and no listeners are attached.
    if (owner == null) {
      return;
    }
    actionSpinner = ((Spinner)view.findViewById(R.id.afterSelectionSpinner));
    this.textSizeEdit = ((NumericEditText)view.findViewById(R.id.tvSizeValue));
    alwaysLoadCheckBox = ((CheckBox)view.findViewById(R.id.cbAlwaysLoadLastViewed));
    colorIcon = ((ImageView)view.findViewById(R.id.collapseIconColor));

    // Listeners are attached only after each widget gets its initial value, so setting those
    // values does not call back into this class and rewrite preferences.
    this.textSizeEdit.prepare();
    // A size of zero or below means unset, as with the -1 stored by onValueChanged, and shows the
    // default.
    this.textSizeEdit.setValue(owner.listTextSize > 0 ? owner.listTextSize : AppSettings.defaultTextSize);
    this.textSizeEdit.setOnValueChangedListener(this);
    actionSpinner.setSelection(owner.closeAction, true);
    actionSpinner.setOnItemSelectedListener(this);
    alwaysLoadCheckBox.setChecked(AppFlags.autoReloadLastPage);
    alwaysLoadCheckBox.setOnCheckedChangeListener(this);
    colorIcon.setBackgroundColor(owner.collapseColor);
    colorIcon.setOnTouchListener(this);
  }

  @Override
  public final void onValueChanged(int size) {
    LibraryWindowView owner = (LibraryWindowView)ownerRef.get();
    if (owner != null) {
      int currentSize = owner.listTextSize;
      if ((size != currentSize) && (size != currentSize)) {
        owner.listTextSize = size;
        SharedPreferences prefs = owner.activityRef.get().getSharedPreferences("library_window", 0);
        // A size equal to the default removes the key and stores -1. For example, with a default
        // of 14, choosing 14 clears the key, while choosing 18 stores 18.
        if (owner.listTextSize != AppSettings.defaultTextSize) {
          prefs.edit().putInt("text_size", size).apply();
        } else {
          prefs.edit().remove("text_size").apply();
          owner.listTextSize = -1;
        }
        owner.refreshContent();
      }
    }
  }
}
