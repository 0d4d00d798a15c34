/*
 * Applies a background tint to a view, choosing between three records. tintInfo is built from the
 * tint list cached for the background drawable resource. backgroundTint is set through the support
 * setters. internalTint is a scratch record refilled from the tint list and mode that
 * ViewCompatHelper reports for the view. Each record keeps the list in cipherSuites, flagged by
 * alwaysDisplayOption, and the mode in tlsVersions, flagged by allowAnyFileType. Every setter ends
 * in applySupportBackgroundTint, which passes one record with the view's drawable state to
 * TintUtils.applyTintState.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.WeakHashMap;

public final class BackgroundTintHelper {

   public final View view;
   public final DrawableManager drawableManager;
   public IntentFileImporter tintInfo;
   public IntentFileImporter backgroundTint;
   public IntentFileImporter internalTint;
   /**
    * -1 means no background resource; loadFromAttributes and setBackgroundResource set it, and
    * resetBackgroundTint restores -1.
    */
   public int resId = -1;

   public BackgroundTintHelper(View view) {
      this.view = view;
      this.drawableManager = DrawableManager.getInstance();
   }

   /**
    * Does nothing without a background. When tintInfo exists, a list or mode set on the view
    * through ViewCompatHelper takes precedence; otherwise backgroundTint wins over tintInfo. With
    * no record at all the background is left untouched.
    */
   public final void applySupportBackgroundTint() {
      View view = this.view;
      Drawable background = view.getBackground();
      if (background != null) {
         if (this.tintInfo != null) {
            IntentFileImporter internal = this.internalTint;
            if (internal == null) {
               internal = new IntentFileImporter(0);
               this.internalTint = internal;
            }

            // The scratch record is cleared on every call, so a list or mode from an earlier call
            // cannot survive after the view's own is removed.
            internal.cipherSuites = null;
            internal.alwaysDisplayOption = false;
            internal.tlsVersions = null;
            internal.allowAnyFileType = false;
            WeakHashMap tintCache = ViewCompatUtils.tintCache;
            ColorStateList tintList = ViewCompatHelper.getBackgroundTintList(view);
            if (tintList != null) {
               internal.alwaysDisplayOption = true;
               internal.cipherSuites = tintList;
            }

            PorterDuff.Mode mode = ViewCompatHelper.getBackgroundTintMode(view);
            if (mode != null) {
               internal.allowAnyFileType = true;
               internal.tlsVersions = mode;
            }

            // Used only if the view reported a list or a mode; otherwise control falls through to
            // the other records.
            if (internal.alwaysDisplayOption || internal.allowAnyFileType) {
               TintUtils.applyTintState(background, internal, view.getDrawableState());
               return;
            }
         }

         IntentFileImporter backgroundTint = this.backgroundTint;
         if (backgroundTint != null) {
            TintUtils.applyTintState(background, backgroundTint, view.getDrawableState());
            return;
         }

         IntentFileImporter tintInfo = this.tintInfo;
         if (tintInfo != null) {
            TintUtils.applyTintState(background, tintInfo, view.getDrawableState());
         }
      }
   }

   /**
    * Both getters read only backgroundTint and return null until a support setter has created it.
    */
   public final ColorStateList getSupportBackgroundTintList() {
      IntentFileImporter backgroundTint = this.backgroundTint;
      if (backgroundTint != null) {
         return (ColorStateList) backgroundTint.cipherSuites;
      }
      return null;
   }

   public final PorterDuff.Mode getSupportBackgroundTintMode() {
      IntentFileImporter backgroundTint = this.backgroundTint;
      if (backgroundTint != null) {
         return (PorterDuff.Mode) backgroundTint.tlsVersions;
      }
      return null;
   }

   /**
    * Reads three attributes of the styleable group. Index 0 is a background resource whose cached
    * tint list becomes tintInfo; index 1 is a tint list and index 2 a tint mode, both set on the
    * view. The attributes are recycled in finally even if a read throws.
    */
   public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
      View view = this.view;
      Context context = view.getContext();
      int[] styleable = StyleableAttributeIds.attrsGroup27;
      CopyGroupListener attributes = CopyGroupListener.obtainStyled(context, attrs, styleable, defStyleAttr);
      TypedArray typedArray = (TypedArray) attributes.typedArray;
      View target = this.view;
      ViewCompatUtils.saveAttributeDataForStyleable(target, target.getContext(), styleable, attrs, (TypedArray) attributes.typedArray, defStyleAttr);

      try {
         if (typedArray.hasValue(0)) {
            this.resId = typedArray.getResourceId(0, -1);
            DrawableManager drawableManager = this.drawableManager;
            Context viewContext = view.getContext();
            int id = this.resId;
            ColorStateList tintList;
            // Cache lookups on the shared manager are synchronized on that manager.
            synchronized (drawableManager) {
               tintList = drawableManager.cache.getCachedTintList(viewContext, id);
            }
            if (tintList != null) {
               this.setInternalBackgroundTint(tintList);
            }
         }

         if (typedArray.hasValue(1)) {
            ViewCompatHelper.setBackgroundTintList(view, attributes.getColorStateList(1));
         }

         if (typedArray.hasValue(2)) {
            // A missing value reads as -1 and goes to parseTintMode with a null default.
            ViewCompatHelper.setBackgroundTintMode(view, TintModeParser.parseTintMode(typedArray.getInt(2, -1), null));
         }
      } finally {
         attributes.recycle();
      }
   }

   /**
    * Forgets the resource and its tint; a tint set through the support setters is kept.
    */
   public final void resetBackgroundTint() {
      this.resId = -1;
      this.setInternalBackgroundTint(null);
      this.applySupportBackgroundTint();
   }


   /**
    * When no manager exists or nothing is cached for resId, the list is null and tintInfo is
    * removed.
    */
   public final void setBackgroundResource(int resId) {
      this.resId = resId;
      DrawableManager drawableManager = this.drawableManager;
      ColorStateList tintList;
      if (drawableManager != null) {
         Context context = this.view.getContext();
         synchronized (drawableManager) {
            tintList = drawableManager.cache.getCachedTintList(context, resId);
         }
      } else {
         tintList = null;
      }

      this.setInternalBackgroundTint(tintList);
      this.applySupportBackgroundTint();
   }


   /**
    * A non-null list reuses or creates tintInfo and marks its list present. Null drops the record,
    * so view-level tints are no longer consulted.
    */
   public final void setInternalBackgroundTint(ColorStateList tintList) {
      if (tintList != null) {
         IntentFileImporter tintInfo = this.tintInfo;
         if (tintInfo == null) {
            tintInfo = new IntentFileImporter(0);
            this.tintInfo = tintInfo;
         }

         tintInfo.cipherSuites = tintList;
         tintInfo.alwaysDisplayOption = true;
      } else {
         this.tintInfo = null;
      }

      this.applySupportBackgroundTint();
   }


   /**
    * List and mode are set independently on the same record, so setting one keeps the other.
    */
   public final void setSupportBackgroundTintList(ColorStateList tintList) {
      IntentFileImporter backgroundTint = this.backgroundTint;
      if (backgroundTint == null) {
         backgroundTint = new IntentFileImporter(0);
         this.backgroundTint = backgroundTint;
      }

      backgroundTint.cipherSuites = tintList;
      backgroundTint.alwaysDisplayOption = true;
      this.applySupportBackgroundTint();
   }


   public final void setSupportBackgroundTintMode(PorterDuff.Mode mode) {
      IntentFileImporter backgroundTint = this.backgroundTint;
      if (backgroundTint == null) {
         backgroundTint = new IntentFileImporter(0);
         this.backgroundTint = backgroundTint;
      }

      backgroundTint.tlsVersions = mode;
      backgroundTint.allowAnyFileType = true;
      this.applySupportBackgroundTint();
   }
}
