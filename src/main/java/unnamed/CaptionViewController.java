/*
 * Builds and animates the caption row under a TextInputLayout. Helper and error views go into a
 * horizontal LinearLayout that is created on first use, and indexes 0 and 1 share a weighted
 * FrameLayout inside it. State values are 0 (none), HELPER 1 and ERROR 2. refreshState cancels any
 * running transition and picks a pending state; updateCaptionViewsVisibility then either runs fade
 * and slide animators or switches visibility at once, and in both cases notifies the input layout.
 * Durations and interpolators are read from theme attributes once, in the constructor.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * Handles the caption views (helper and error text) of a text input layout.
 */
public final class CaptionViewController {

  public final TextInputLayout inputLayout;
  public final Context context;
  /**
   * Pixel offset the incoming caption slides in from: it animates from minus this value to 0.
   */
  public final float translationYDistance;
  /**
   * Durations come from theme attributes, with 217 and 167 passed as the defaults. shortDuration
   * drives the slide, mediumDuration the fade-in, and shortDurationFast both the fade-out and the
   * start delay of an incoming caption.
   */
  public final int shortDuration;
  public final int mediumDuration;
  public final int shortDurationFast;
  /**
   * emphasizedInterpolator eases the slide, emphasizedDecelerateInterpolator the fade-in, and
   * linearInterpolator the fade-out.
   */
  public final TimeInterpolator emphasizedInterpolator;
  public final TimeInterpolator emphasizedDecelerateInterpolator;
  public final TimeInterpolator linearInterpolator;
  /**
   * Last animator set started; it is kept so that cancelAnimator can stop a transition that is
   * still running.
   */
  public AnimatorSet currentAnimator;

  /**
   * Null until the first addCaptionView, which creates it together with captionFrame; after that
   * both are reused.
   */
  public LinearLayout captionLayout;
  public FrameLayout captionFrame;
  /**
   * Number of caption views currently added; the row is set GONE when a removal brings it to 0.
   */
  public int captionCount;

  /**
   * errorEnabled and a non-empty errorText let refreshState move from HELPER to ERROR; errorView
   * is the view shown for state ERROR.
   */
  public boolean errorEnabled;
  public PageBadgeView errorView;
  public int errorTextAppearance;
  public CharSequence errorText;

  /**
   * helperTextView is the view for state HELPER, and it only gets fade animators while
   * helperTextEnabled is true.
   */
  public boolean helperTextEnabled;
  public PageBadgeView helperTextView;
  public CharSequence helperText;
  public int helperTextAppearance;
  public int helperTextFlags;
  public ColorStateList errorTextColors;
  public ColorStateList helperTextColors;
  public Typeface captionTypeface;

  /*
   * The current state of the hint/caption view.
   */
  public int captionState;

  /*
   * The state this caption is changing to (if an animation is in-progress).
   */
  public int pendingState;

  /*
   * The pending helper/error text (or null).
   */
  public CharSequence pendingText;

  public CaptionViewController(TextInputLayout inputLayout) {
    this.context = inputLayout.getContext();
    this.inputLayout = inputLayout;
    translationYDistance =
        context.getResources().getDimensionPixelSize(R.dimen.design_textinput_caption_translate_y);
    shortDuration =
        MotionDurations.resolveDuration(context, R.attr.motionDurationShort4, 217);
    mediumDuration =
        MotionDurations.resolveDuration(context, R.attr.motionDurationMedium4, 167);
    shortDurationFast =
        MotionDurations.resolveDuration(context, R.attr.motionDurationShort4, 167);
    emphasizedInterpolator =
        MotionEasings.resolveInterpolator(
            context, R.attr.motionEasingEmphasizedDecelerateInterpolator,
            AnimationHelper.DECELERATE_INTERPOLATOR);
    emphasizedDecelerateInterpolator =
        MotionEasings.resolveInterpolator(
            context, R.attr.motionEasingEmphasizedDecelerateInterpolator,
            AnimationHelper.LINEAR_INTERPOLATOR);
    linearInterpolator =
        MotionEasings.resolveInterpolator(
            context, R.attr.motionEasingLinearInterpolator,
            AnimationHelper.LINEAR_INTERPOLATOR);
  }

  /** Inserts the specified {@code captionView} into the view hierarchy, creating the layout first if needed. */
  public final void addCaptionView(PageBadgeView captionView, int index) {
    // The row and frame are built only once. captionFrame gets width 0 and weight 1, so it takes
    // whatever space other caption views beside it leave.
    if (captionLayout == null && captionFrame == null) {
      captionLayout = new LinearLayout(context);
      captionLayout.setOrientation(LinearLayout.HORIZONTAL);
      // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
      inputLayout.addView(captionLayout, -1, -2);
      captionFrame = new FrameLayout(context);
      LinearLayout.LayoutParams captionFrameParams =
          new LinearLayout.LayoutParams(
              0,
              ViewGroup.LayoutParams.WRAP_CONTENT,
              1f);
      captionLayout.addView(captionFrame, captionFrameParams);
      // updateCaptionPadding also returns early without an edit text, so padding is applied now
      // only if one is already attached.
      if (inputLayout.getEditText() != null) {
        updateCaptionPadding();
      }
    }
    // Views at index 0 and 1 share the frame; any other view is placed beside it.
    if (index == 0 || index == 1) {
      captionFrame.setVisibility(View.VISIBLE);
      captionFrame.addView(captionView);
    } else {
      LinearLayout.LayoutParams captionLayoutParams =
          new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      captionLayout.addView(captionView, captionLayoutParams);
    }
    // Making the row visible undoes the GONE that removeCaptionView sets when the count reaches 0.
    captionLayout.setVisibility(View.VISIBLE);

    // Each add must be matched by one removeCaptionView with the same index so that the count
    // returns to 0.
    captionCount++;
  }

  /**
   * Aligns the caption row with the edit text. At large font scale both sides use a fixed
   * dimension and a larger top padding; otherwise start and end copy the edit text's padding.
   * Bottom padding is always 0.
   */
  public final void updateCaptionPadding() {
    if (captionLayout == null || inputLayout.getEditText() == null) {
      return;
    }
    EditText editText = inputLayout.getEditText();

    boolean isFontScaleAtLeast1_3 =
        FontScaleHelper.isFontScaleLarge(context);

    int paddingStart =
        isFontScaleAtLeast1_3
            ? context.getResources().getDimensionPixelSize(
                R.dimen.material_helper_text_font_1_3_padding_horizontal)
            : editText.getPaddingStart();
    int paddingEnd =
        isFontScaleAtLeast1_3
            ? context.getResources().getDimensionPixelSize(
                R.dimen.material_helper_text_font_1_3_padding_horizontal)
            : editText.getPaddingEnd();
    int paddingTop =
        isFontScaleAtLeast1_3
            ? context.getResources().getDimensionPixelSize(
                R.dimen.material_helper_text_font_1_3_padding_top)
            : context.getResources().getDimensionPixelSize(
                R.dimen.material_helper_text_default_padding_top);

    captionLayout.setPaddingRelative(paddingStart, paddingTop, paddingEnd, 0);
  }

  /** Removes the specified {@code captionView} from the view hierarchy (if necessary). */
  public final void removeCaptionView(PageBadgeView captionView, int index) {
    // Ensure captionLayout has already been created
    if (captionLayout == null) {
      return;
    }
    // The index must match the one given to addCaptionView, because indexes 0 and 1 live in the
    // frame and all others live directly in the row.
    if ((index == 0 || index == 1) && captionFrame != null) {
      captionFrame.removeView(captionView);
    } else {
      captionLayout.removeView(captionView);
    }
    captionCount--;
    if (captionCount == 0) {
      // GONE rather than INVISIBLE, so an empty caption row takes no space.
      captionLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Caption state values; 0 means that no caption is shown.
   */
  private static final int HELPER = 1;
  private static final int ERROR = 2;

  /** Refreshes the state of the helper/error caption. */
  public final void refreshState() {
    // Pending text is cleared and any running transition is stopped before a new target is chosen.
    pendingText = null;
    cancelAnimator();
    // A new pending state is chosen only while the helper is showing: ERROR if error text is
    // enabled and non-empty, otherwise 0. In other states pendingState keeps its last value.
    if (captionState == HELPER) {
      if (errorEnabled && !TextUtils.isEmpty(errorText)) {
        pendingState = ERROR;
      } else {
        pendingState = 0;
      }
    }
    // Comparing against the empty string means a helper view that still has text always counts as
    // a change. For example, captionState 1 and pendingState 2 animate whenever the layout is laid
    // out and enabled.
    updateCaptionViewsVisibility(captionState, pendingState,
            shouldAnimate(helperTextView, ""));
  }

  /**
   * Besides being laid out and enabled, the layout needs a real change to animate: a different
   * target state, a missing view, or text that differs from newText. Equal states with equal text
   * give false.
   */
  public final boolean shouldAnimate(PageBadgeView captionView, CharSequence newText) {
    // Only animate if the field is laid out (i.e. preserve initial state) and if the caption is
    // enabled.
    return inputLayout.isLaidOut()
        && inputLayout.isEnabled()
        && (pendingState != captionState
            || captionView == null
            || !TextUtils.equals(captionView.getText(), newText));
  }

  /**
   * Helper/error visibility updates managed through animators.
   */
  public final void updateCaptionViewsVisibility(
      final int oldState, final int newState, boolean withAnimation) {
    // When the states are equal nothing is shown or hidden, and the input layout calls at the end
    // are skipped too.
    if (oldState == newState) {
      return;
    }
    if (withAnimation) {
      AnimatorSet set = new AnimatorSet();
      // Stored before start so that cancelAnimator can reach it.
      currentAnimator = set;
      ArrayList<Animator> animators = new ArrayList<>();
      // Each call adds animators only for a caption that is involved in the change. A HELPER to
      // ERROR switch therefore fades the helper out and fades and slides the error view in.
      addFadeAnimators(animators, errorEnabled, errorView, ERROR, oldState, newState);
      addFadeAnimators(animators, helperTextEnabled, helperTextView, HELPER, oldState, newState);
      // Create an AnimatorSet from our added animators.
      AnimatorSetHelper.playTogether(set, animators);

      // Either view is null when its state is 0.
      final TextView captionViewToHide = getViewForState(oldState);
      final TextView captionViewToShow = getViewForState(newState);
      // Post update, set the state to the new state.
      set.addListener(
          new CaptionAnimatorListener(
              this,
              newState,
              captionViewToHide,
              oldState,
              captionViewToShow));
      set.start();
    } else {
      // We aren't animating, update the state now.
      if (newState != 0) {
        View captionViewToShow = getViewForState(newState);
        if (captionViewToShow != null) {
          // Alpha is forced to 1 so the view shows fully, whatever alpha an earlier fade left on
          // it.
          captionViewToShow.setVisibility(View.VISIBLE);
          captionViewToShow.setAlpha(1f);
        }
      }
      if (oldState != 0) {
        TextView captionViewToHide = getViewForState(oldState);
        if (captionViewToHide != null) {
          // INVISIBLE keeps the hidden caption's space. Only the helper's text is cleared; the
          // error view keeps its text.
          captionViewToHide.setVisibility(View.INVISIBLE);
          if (oldState == HELPER) {
            captionViewToHide.setText(null);
          }
        }
      }
      captionState = newState;
    }
    // These calls run after every state change, animated or not, and withAnimation is passed on to
    // w.
    inputLayout.t();
    inputLayout.w(withAnimation, false);
    inputLayout.z();
  }

  /**
   * The reference is not cleared, so later calls cancel the same set again.
   */
  public final void cancelAnimator() {
    if (currentAnimator != null) {
      currentAnimator.cancel();
    }
  }

  /**
   * Adds animators for one caption view only if it is non-null, enabled, and either the outgoing
   * caption (oldState) or the incoming one (newState). The parameter captionState holds that
   * view's own state and shadows the field.
   */
  public final void addFadeAnimators(
      ArrayList<Animator> animators,
      boolean captionEnabled,
      PageBadgeView captionView,
      int captionState,
      int oldState,
      int newState) {
    if (captionView == null || !captionEnabled) {
      return;
    }
    if (captionState == newState || captionState == oldState) {

      boolean shouldShow = captionState == newState;
      // fromAlpha is actually the target value: ofFloat with a single value animates from the
      // view's current alpha to it, 1 when showing and 0 when hiding.
      float fromAlpha = shouldShow ? 1f : 0f;

      // Alpha change
      ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(captionView, View.ALPHA, fromAlpha);
      fadeAnimator.setDuration(shouldShow ? mediumDuration : shortDurationFast);
      fadeAnimator.setInterpolator(
          shouldShow ? emphasizedDecelerateInterpolator : linearInterpolator);

      // When replacing another caption, the incoming fade waits shortDurationFast. With the 167
      // defaults and HELPER to ERROR, the helper fades out over 0 to 167 ms and the error fades in
      // over 167 to 334 ms.
      if (captionState == newState && oldState != 0) {
        fadeAnimator.setStartDelay(shortDurationFast);
      }
      animators.add(fadeAnimator);

      // Transition animation - from 0 to the real y translation
      if (captionState == newState && oldState != 0) {
        // The slide is delayed like the fade and skipped when the old state is 0, so a caption
        // appearing from nothing only fades in.
        ObjectAnimator translationYAnimator =
            ObjectAnimator.ofFloat(
                captionView,
                View.TRANSLATION_Y,
                -translationYDistance,
                0f);
        translationYAnimator.setDuration(shortDuration);
        translationYAnimator.setInterpolator(emphasizedInterpolator);
        translationYAnimator.setStartDelay(shortDurationFast);
        animators.add(translationYAnimator);
      }
    }
  }

  /**
   * State 0 or any unknown value gives null, which the non-animated path checks before use.
   */
  public final TextView getViewForState(int state) {
    switch (state) {
      case HELPER:
        return helperTextView;
      case ERROR:
        return errorView;
      default:
        return null;
    }
  }

}
