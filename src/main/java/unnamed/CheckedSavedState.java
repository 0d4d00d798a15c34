package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state for checked status.
 *
 */
public final class CheckedSavedState extends View.BaseSavedState {
  public static final Parcelable.Creator<CheckedSavedState> CREATOR = new ParcelCreator(3);
  public boolean checked;

  /**
   * The checked flag is written as one byte after the parent state; reading must follow this same
   * order.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeByte((byte) (checked ? 1 : 0));
  }

  /**
   * This constructor reads the checked byte back from the parcel.
   */
  public CheckedSavedState(Parcel in) {
    super(in);
    checked = in.readByte() != 0;
  }

  public CheckedSavedState(Parcelable superState) {
    super(superState);
  }
}
