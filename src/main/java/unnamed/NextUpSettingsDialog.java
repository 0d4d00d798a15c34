/*
 * Edits the next-up banner's settings through a dialog that works on private copies of the values.
 * The constructor copies the settings into the int fields, and bindViews shows them in spinners
 * and colour swatches and registers this object as their listener. Spinner events and
 * colour-picker clicks change only the copies. onConfirm writes the copies back to the settings
 * object and to shared preferences, restyles the banner and may reset the sheet view. Because
 * onCancel does nothing and the settings were never touched, cancelling drops the edits.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;

import java.util.regex.Matcher;

public final class NextUpSettingsDialog extends BaseDialog implements ItemEventListener, View.OnClickListener {
   public final NextUpBanner holder;
   public final NextUpSettings settings;
   public SpinnerHelper showModeSpinner = null;
   public SpinnerHelper fadeSpinner = null;
   public SpinnerHelper textSizeSpinner = null;
   public ImageView textColorView = null;
   public ImageView backColorView = null;
   public View fadeLayout = null;
   /**
    * Working copies of the settings. showMode is 0, 1 or 2, which onConfirm stores as "Never",
    * "Before" or "Always".
    */
   public int showMode;
   public int fadeOut;
   public int textSize;
   public int textColor;
   public int backColor;

   public NextUpSettingsDialog(Activity activity, NextUpSettings settings, NextUpBanner holder) {
      super(activity, R.layout.next_up_settings_dialog);
      this.settings = settings;
      this.textSize = settings.textSize;
      this.textColor = settings.textColor;
      this.backColor = settings.backColor;
      this.fadeOut = settings.fadeOut;
      this.showMode = settings.showMode;
      this.holder = holder;
   }

   public final void applyChanges() {
   }

   @Override
   public final void bindViews(View view, DialogBuilder builder) {
      // Reads the inflated views and shows the current copies before any listener is attached.
      builder.setCancelable();
      this.fadeLayout = view.findViewById(R.id.nextUpFadeLayout);
      this.showModeSpinner = new SpinnerHelper((Spinner)view.findViewById(R.id.showNextUpSpinner));
      this.fadeSpinner = new SpinnerHelper((Spinner)view.findViewById(R.id.nextUpFadeSpinner));
      this.textSizeSpinner = new SpinnerHelper((Spinner)view.findViewById(R.id.nextUpTextSizeSpinner));
      this.textColorView = (ImageView)view.findViewById(R.id.imageViewTextColor);
      this.backColorView = (ImageView)view.findViewById(R.id.imageViewBackColor);
      this.showModeSpinner.selectPosition(this.showMode);
      this.fadeSpinner.selectPosition(this.fadeOut);
      SpinnerHelper sizeSpinner = this.textSizeSpinner;
      int size = this.textSize;
      // Maps the text size to its spinner position; unknown sizes fall back to 18.
      byte position;
      // Must stay the inverse of the table in onItemEvent. For example, text size 22 selects
      // position 4, and choosing position 4 gives back 22.
      if (size != 14) {
         if (size != 16) {
            if (size != 20) {
               if (size != 22) {
                  if (size != 24) {
                     if (size != 30) {
                        position = 2;
                     } else {
                        position = 6;
                     }
                  } else {
                     position = 5;
                  }
               } else {
                  position = 4;
               }
            } else {
               position = 3;
            }
         } else {
            position = 1;
         }
      } else {
         position = 0;
      }

      sizeSpinner.selectPosition(position);
      this.textColorView.setBackgroundColor(this.textColor);
      this.backColorView.setBackgroundColor(this.backColor);
      // Listeners are attached only after the initial positions and colours are set.
      this.showModeSpinner.listener = this;
      this.fadeSpinner.listener = this;
      this.textSizeSpinner.listener = this;
      this.textColorView.setOnClickListener(this);
      this.backColorView.setOnClickListener(this);
      int mode = this.showMode;
      // Hides the fade options (GONE) unless the mode is 1; other values leave the layout's
      // inflated visibility as it is.
      if (mode == 0 || mode == 2) {
         this.fadeLayout.setVisibility(8);
      }

   }

   @Override
   public final void onConfirm() {
      // Copies every working value back into the shared settings object, and the mode into the
      // global AppSettings.
      int backColor = this.backColor;
      NextUpSettings settings = this.settings;
      settings.backColor = backColor;
      settings.textColor = this.textColor;
      AppSettings.nextUpMode = this.showMode;
      settings.textSize = this.textSize;
      settings.fadeOut = this.fadeOut;
      NextUpBanner holder = this.holder;
      // If the activity reference is gone, nothing is persisted, but the in-memory settings are
      // updated and the banner is still restyled below.
      Activity activity = (Activity)holder.activityRef.get();
      if (activity != null) {
         SharedPreferences.Editor editor = activity.getSharedPreferences("next_song_prefs", 0).edit();
         editor.putInt("text_size", settings.textSize);
         editor.putInt("text_color", settings.textColor);
         editor.putInt("back_color", settings.backColor);
         editor.putInt("fade_out", settings.fadeOut);
         Matcher matcher = AppUtils.punctuationMatcher;
         editor.apply();
         // settings.showMode is not assigned in this method, so this compares the mode the
         // settings object holds with the new one. For example, a held mode of 1 and a chosen mode
         // of 2 writes "Always"; an unchanged mode writes nothing.
         if (settings.showMode != AppSettings.nextUpMode) {
            editor = PreferencesProvider.getPreferences(activity).edit();
            int mode = AppSettings.nextUpMode;
            if (mode == 0) {
               editor.putString("show_next_up_mode", "Never");
            } else if (mode == 1) {
               editor.putString("show_next_up_mode", "Before");
            } else if (mode == 2) {
               editor.putString("show_next_up_mode", "Always");
            }

            editor.apply();
         }
      }

      holder.applyStyle();

      try {
         PageLayoutManager sheetView = SheetsApplication.instance.sheetView;
         // Resets only when a sheet view exists, it is in view mode 3 and the reset option is on.
         // Any exception is swallowed so confirming still finishes.
         if (sheetView != null && sheetView.viewMode == 3 && AppSettings.resetViewOnChange) {
            sheetView.resetPageAndView(false);
         }
      } catch (Exception ignored) {
      }

   }

   @Override
   public final void onCancel() {
   }

   @Override
   public final String getTitle() {
      return this.context.getString(R.string.nextSongTitle);
   }

   @Override
   public final void onClick(View view) {
      // Each swatch opens a picker seeded with its current colour. The listener's second argument
      // (0 for text, 1 for background) and the picker id tell the two apart, and the picker is
      // shown on the application's current activity.
      if (view == this.textColorView) {
         ColorPickerBuilder builder = ColorPickerFactory.create();
         builder.initialColor = this.textColor;
         builder.listener = new NextUpColorListener(this, 0);
         builder.pickerId = ColorPickerIds.TEXT_COLOR;
         String cancelText = SheetsApplication.instance.activity.getString(R.string.cancelText);
         builder.cancelText = cancelText;
         builder.show(SheetsApplication.instance.activity);
      } else if (view == this.backColorView) {
         ColorPickerBuilder builder = ColorPickerFactory.create();
         builder.initialColor = this.backColor;
         builder.listener = new NextUpColorListener(this, 1);
         builder.pickerId = ColorPickerIds.BACK_COLOR;
         String cancelText = SheetsApplication.instance.activity.getString(R.string.cancelText);
         builder.cancelText = cancelText;
         builder.show(SheetsApplication.instance.activity);
      }

   }

   @Override
   public final void onItemEvent(SpinnerHelper spinner, int position) {
      // Negative positions are ignored, so no field changes.
      if (position >= 0) {
         if (spinner == this.textSizeSpinner) {
            // Maps the spinner position back to a text size; position 2 and unknown ones mean 18.
            byte size;
            if (position != 0) {
               if (position != 1) {
                  if (position != 3) {
                     if (position != 4) {
                        if (position != 5) {
                           if (position != 6) {
                              size = 18;
                           } else {
                              size = 30;
                           }
                        } else {
                           size = 24;
                        }
                     } else {
                        size = 22;
                     }
                  } else {
                     size = 20;
                  }
               } else {
                  size = 16;
               }
            } else {
               size = 14;
            }

            this.textSize = size;
         } else if (spinner == this.fadeSpinner) {
            // The fade and mode spinners store the position itself as the value.
            this.fadeOut = position;
         } else if (spinner == this.showModeSpinner) {
            this.showMode = position;
            View fadeLayout = this.fadeLayout;
            byte visibility;
            // The fade options are shown (VISIBLE) only for mode 1 and hidden (GONE) for every
            // other mode.
            if (position == 1) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            fadeLayout.setVisibility(visibility);
         }
      }

   }
}
