/*
 * Sets the icon and title of an AirTurnConnectionActivity's support action bar from a state object
 * passed to updateActionBar. Nothing happens unless state.d is non-null and the activity has a
 * support action bar. The id read from state.b.b then picks one of two fragment layouts, and any
 * other id leaves the bar unchanged. Both branches tint their drawable and color their title with
 * the theme's colorOnPrimary attribute, resolved through ay6.a.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.airturn.airturnsdk.ui.AirTurnConnectionActivity;
import com.quabevel.mobilesheetsfree.R;

public final class AirTurnActionBarUpdater {
   public final AirTurnConnectionActivity activity;

   public AirTurnActionBarUpdater(AirTurnConnectionActivity activity) {
      this.activity = activity;
   }

   public final void updateActionBar(xz3 state) {
      int ignored = AirTurnConnectionActivity.c;
      if (state.d != null) {
         AirTurnConnectionActivity activity = this.activity;
         if (activity.getSupportActionBar() != null) {
            int destinationId = state.b.b;
            // The connection fragment gets the close icon and a title built from state.d, with a
            // foreground color span covering the whole text. The return keeps the settings branch
            // from running as well.
            if (destinationId == R.id.airturn_connection_fragment) {
               v5 actionBar = activity.getSupportActionBar();
               Drawable closeIcon = activity.getResources().getDrawable(R.drawable.ic_close);
               closeIcon.setTint(ay6.a(activity, R.attr.colorOnPrimary));
               actionBar.s(closeIcon);
               v5 titleBar = activity.getSupportActionBar();
               CharSequence label = state.d;
               int foregroundColor = ay6.a(activity, R.attr.colorOnPrimary);
               CharSequence title;
               if (label == null) {
                  title = "";
               } else {
                  SpannableString coloredLabel = new SpannableString(label);
                  coloredLabel.setSpan(new ForegroundColorSpan(foregroundColor), 0, label.length(), 33);
                  title = coloredLabel;
               }
               titleBar.v(title);
               return;
            }
            // The settings fragment gets the back icon, and its title comes from an ab instance
            // fetched through a provider built from the activity's view-model store, default
            // factory and creation extras.
            if (destinationId == R.id.airturn_settings_fragment) {
               v5 actionBar = activity.getSupportActionBar();
               Drawable backIcon = activity.getResources().getDrawable(R.drawable.ic_back);
               backIcon.setTint(ay6.a(activity, R.attr.colorOnPrimary));
               actionBar.s(backIcon);
               ug6 viewModelStore = activity.getViewModelStore();
               sg6 defaultViewModelProviderFactory = activity.getDefaultViewModelProviderFactory();
               gy0 defaultViewModelCreationExtras = activity.getDefaultViewModelCreationExtras();
               qb0 viewModelProvider = new qb0(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras);
               hi0 modelClass = tv4.a(ab.class);
               String qualifiedName = uw7.a(modelClass);
               if (qualifiedName != null) {
                  // The lookup key is the fixed default-key prefix followed by the qualified class
                  // name, and getName() on the result's a field supplies the title text.
                  String manufacturer = ((ab) viewModelProvider.w(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName))).a
                          .getName();
                  // A null name falls back to the literal "AirTurn", and the span then runs from 0
                  // to 7.
                  if (manufacturer == null) {
                     manufacturer = "AirTurn";
                  }
                  v5 titleBar = activity.getSupportActionBar();
                  int foregroundColor = ay6.a(activity, R.attr.colorOnPrimary);
                  SpannableString title = new SpannableString(manufacturer);
                  title.setSpan(new ForegroundColorSpan(foregroundColor), 0, manufacturer.length(), 33);
                  titleBar.v(title);
                  return;
               }
               // Reached only when uw7.a returns null for the class. In that case no title is set,
               // and hg.k receives this message instead.
               hg.k("Local and anonymous classes can not be ViewModels");
            }
         }
      }
   }
}
