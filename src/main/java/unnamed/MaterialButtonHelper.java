/*
 * Keeps a MaterialButton's styling values and builds its background as a RippleDrawable. Its
 * content is an InsetDrawable around a two-layer LayerDrawable, with the surface below and the
 * background on top, and its mask is a separate shape drawable. updateBackground builds that whole
 * structure from the fields, and getShapeDrawable digs the two shape layers back out of it.
 * updateShapes and updateStroke push changed fields into the existing layers without rebuilding;
 * until updateBackground has run, rippleDrawable is null and those two methods change nothing.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.quabevel.mobilesheetsfree.R;

public final class MaterialButtonHelper {
   public CornerSpec cornerSpec;
   public EdgeSpec edgeSpec;
   public DispatchingListener stateListener;
   public int insetLeft;
   public int insetRight;
   public int insetTop;
   public int insetBottom;
   public int radius;
   public int strokeWidth;
   public PorterDuff.Mode tintMode;
   public ColorStateList tint;
   public ColorStateList strokeColor;
   public ColorStateList rippleColor;
   public ButtonShapeDrawable maskDrawable;
   public boolean checkable;
   /**
    * The ripple installed by updateBackground; getShapeDrawable and updateShapes cast its layers
    * assuming exactly that structure.
    */
   public RippleDrawable rippleDrawable;
   public int elevation;
   public boolean surfaceStroke = false;
   /**
    * When true, updateVerticalInsets keeps the current background instead of rebuilding it with
    * the new insets.
    */
   public boolean backgroundOverwritten = false;
   public boolean radiusSet = false;
   public boolean toggleOnClick = true;
   public final MaterialButton button;
   public ShapeAppearance shapeAppearance;

   public MaterialButtonHelper(MaterialButton button, ShapeAppearance shapeAppearance) {
      this.button = button;
      this.shapeAppearance = shapeAppearance;
   }

   // Layer 0 of the inset layer list is the surface drawable, layer 1 the background drawable.
   public final ButtonShapeDrawable getShapeDrawable(boolean surface) {
      // The casts fail with ClassCastException if the ripple's first layer is not the
      // InsetDrawable built by updateBackground.
      LayerDrawable ripple = this.rippleDrawable;
      if(ripple != null && ripple.getNumberOfLayers() > 0) {
         return (ButtonShapeDrawable)((LayerDrawable)((InsetDrawable)this.rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(!surface ? 1 : 0);
      }

      return null;
   }

   /**
    * Padding is read before anything changes and then shifted by each inset's change, so content
    * keeps its distance from the drawn edge; e.g. top padding 12 with the top inset going from 6
    * to 10 becomes 16.
    */
   public final void updateVerticalInsets(int insetTop, int insetBottom) {
      View button = this.button;
      int paddingStart = button.getPaddingStart();
      int paddingTop = button.getPaddingTop();
      int paddingEnd = button.getPaddingEnd();
      int paddingBottom = button.getPaddingBottom();
      int oldTop = this.insetTop;
      int oldBottom = this.insetBottom;
      this.insetBottom = insetBottom;
      this.insetTop = insetTop;
      if(!this.backgroundOverwritten) {
         this.updateBackground();
      }

      button.setPaddingRelative(paddingStart, paddingTop + insetTop - oldTop, paddingEnd, paddingBottom + insetBottom - oldBottom);
   }

   /**
    * Builds three ButtonShapeDrawables from the same shape appearance, each given cornerSpec and
    * edgeSpec when set. The background gets the tint and the configured stroke, and the surface is
    * transparent with a colorSurface stroke only when surfaceStroke is set. The mask is tinted
    * white (-1, 0xFFFFFFFF) for the ripple. Each call replaces maskDrawable and rippleDrawable.
    */
   public final void updateBackground() {
      ButtonShapeDrawable background = new ButtonShapeDrawable(this.shapeAppearance);
      CornerSpec cornerSpec = this.cornerSpec;
      if(cornerSpec != null) {
         background.setCornerSpec(cornerSpec);
      }

      EdgeSpec edgeSpec = this.edgeSpec;
      if(edgeSpec != null) {
         background.setEdgeSpec(edgeSpec);
      }

      DispatchingListener stateListener = this.stateListener;
      if(stateListener != null) {
         background.stateListener = stateListener;
      }

      MaterialButton button = this.button;
      background.attachContext(button.getContext());
      background.setTintList(this.tint);
      PorterDuff.Mode tintMode = this.tintMode;
      if(tintMode != null) {
         background.setTintMode(tintMode);
      }

      float width = this.strokeWidth;
      ColorStateList strokeColor = this.strokeColor;
      background.state.strokeWidth = width;
      background.invalidateSelf();
      ShapeDrawableState state = background.state;
      // Stroke colors are compared by reference; onStateChange runs only on a change, so the
      // drawable picks up the color for its current state.
      if(state.strokeColor != strokeColor) {
         state.strokeColor = strokeColor;
         background.onStateChange(background.getState());
      }

      ButtonShapeDrawable surface = new ButtonShapeDrawable(this.shapeAppearance);
      CornerSpec surfaceCorner = this.cornerSpec;
      if(surfaceCorner != null) {
         surface.setCornerSpec(surfaceCorner);
      }

      EdgeSpec surfaceEdge = this.edgeSpec;
      if(surfaceEdge != null) {
         surface.setEdgeSpec(surfaceEdge);
      }

      surface.setTint(0);
      float surfaceWidth = this.strokeWidth;
      int surfaceColor = this.surfaceStroke ? ThemeColors.resolveColor(button, R.attr.colorSurface) : 0;
      surface.state.strokeWidth = surfaceWidth;
      surface.invalidateSelf();
      ColorStateList surfaceStrokeColor = ColorStateList.valueOf(surfaceColor);
      ShapeDrawableState surfaceState = surface.state;
      if(surfaceState.strokeColor != surfaceStrokeColor) {
         surfaceState.strokeColor = surfaceStrokeColor;
         surface.onStateChange(surface.getState());
      }

      ButtonShapeDrawable mask = this.maskDrawable = new ButtonShapeDrawable(this.shapeAppearance);
      CornerSpec maskCorner = this.cornerSpec;
      if(maskCorner != null) {
         mask.setCornerSpec(maskCorner);
      }

      EdgeSpec maskEdge = this.edgeSpec;
      if(maskEdge != null) {
         this.maskDrawable.setEdgeSpec(maskEdge);
      }

      this.maskDrawable.setTint(-1);
      ColorStateList rippleColor = RippleColors.sanitize(this.rippleColor);
      Drawable[] layers = {surface, background};
      LayerDrawable layerDrawable = new LayerDrawable(layers);
      int insetLeft = this.insetLeft;
      int insetTop = this.insetTop;
      int insetRight = this.insetRight;
      int insetBottom = this.insetBottom;
      // Only the visible layers are inset; the mask goes to the RippleDrawable unwrapped.
      InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, insetLeft, insetTop, insetRight, insetBottom);
      ButtonShapeDrawable maskDrawable = this.maskDrawable;
      button.setInternalBackground(this.rippleDrawable = new RippleDrawable(rippleColor, insetDrawable, maskDrawable));
      // Elevation and the button's drawable state go to the background layer only.
      ButtonShapeDrawable shapeDrawable = this.getShapeDrawable(false);
      if(shapeDrawable != null) {
         shapeDrawable.setElevation(this.elevation);
         shapeDrawable.setState(button.getDrawableState());
      }
   }

   /**
    * Where cornerSpec is set it is applied to the background and surface layers in place of the
    * shape appearance; otherwise the appearance is reapplied. edgeSpec is added in either case.
    */
   public final void updateShapes() {
      ButtonShapeDrawable background = this.getShapeDrawable(false);
      if(background != null) {
         CornerSpec cornerSpec = this.cornerSpec;
         if(cornerSpec != null) {
            background.setCornerSpec(cornerSpec);
         } else {
            background.setShapeAppearanceModel(this.shapeAppearance);
         }

         EdgeSpec edgeSpec = this.edgeSpec;
         if(edgeSpec != null) {
            background.setEdgeSpec(edgeSpec);
         }
      }

      ButtonShapeDrawable surface = this.getShapeDrawable(true);
      if(surface != null) {
         CornerSpec cornerSpec = this.cornerSpec;
         if(cornerSpec != null) {
            surface.setCornerSpec(cornerSpec);
         } else {
            surface.setShapeAppearanceModel(this.shapeAppearance);
         }

         EdgeSpec edgeSpec = this.edgeSpec;
         if(edgeSpec != null) {
            surface.setEdgeSpec(edgeSpec);
         }
      }

      // The mask is read from layer 2 when the ripple has more than two layers, else from layer 1;
      // with one layer or none, no mask is updated.
      LayerDrawable ripple = this.rippleDrawable;
      ShapeAppearanceHolder mask;
      if(ripple != null && ripple.getNumberOfLayers() > 1) {
         int layerCount = this.rippleDrawable.getNumberOfLayers();
         LayerDrawable rippleLayers = this.rippleDrawable;
         if(layerCount > 2) {
            mask = (ShapeAppearanceHolder)rippleLayers.getDrawable(2);
         } else {
            mask = (ShapeAppearanceHolder)rippleLayers.getDrawable(1);
         }
      } else {
         mask = null;
      }

      // The mask always gets the shape appearance first, then cornerSpec and edgeSpec only if it
      // is a ButtonShapeDrawable.
      if(mask != null) {
         mask.setShapeAppearanceModel(this.shapeAppearance);
         if(mask instanceof ButtonShapeDrawable) {
            ButtonShapeDrawable maskShape = (ButtonShapeDrawable)mask;
            CornerSpec cornerSpec = this.cornerSpec;
            if(cornerSpec != null) {
               maskShape.setCornerSpec(cornerSpec);
            }

            EdgeSpec edgeSpec = this.edgeSpec;
            if(edgeSpec != null) {
               maskShape.setEdgeSpec(edgeSpec);
            }
         }
      }
   }

   /**
    * The surface stroke is refreshed only when a background layer exists; its color is resolved
    * from the theme again on each call.
    */
   public final void updateStroke() {
      int noColor = 0;
      ButtonShapeDrawable background = this.getShapeDrawable(false);
      ButtonShapeDrawable surface = this.getShapeDrawable(true);
      if(background != null) {
         float width = this.strokeWidth;
         ColorStateList strokeColor = this.strokeColor;
         background.state.strokeWidth = width;
         background.invalidateSelf();
         ShapeDrawableState state = background.state;
         if(state.strokeColor != strokeColor) {
            state.strokeColor = strokeColor;
            background.onStateChange(background.getState());
         }

         if(surface != null) {
            float surfaceWidth = this.strokeWidth;
            int surfaceColor = this.surfaceStroke ? ThemeColors.resolveColor(this.button, R.attr.colorSurface) : noColor;
            surface.state.strokeWidth = surfaceWidth;
            surface.invalidateSelf();
            ColorStateList surfaceStrokeColor = ColorStateList.valueOf(surfaceColor);
            ShapeDrawableState surfaceState = surface.state;
            if(surfaceState.strokeColor != surfaceStrokeColor) {
               surfaceState.strokeColor = surfaceStrokeColor;
               surface.onStateChange(surface.getState());
            }
         }
      }
   }
}
