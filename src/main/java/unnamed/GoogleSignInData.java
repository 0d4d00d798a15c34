/*
 * Carries Google sign-in account data across a Parcel. writeToParcel writes each string and nested
 * account under its own numeric field id, inside a header block that opens before the fields and
 * closes after them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class GoogleSignInData extends BaseParcelable {
 public static final Parcelable.Creator<GoogleSignInData> CREATOR = new GoogleSignInDataCreator(28);
 public AccountRef account;
 public String accountId;
 public String displayName;
 public String idToken;
 public AccountRef signInAccount;
 public String photoUrl;
 public String serverAuthCode;

 @Override
 public final void writeToParcel(Parcel dest, int flags) {
  // beginHeader returns the block's start position, which finishHeader needs to close the block
  // after all fields are written.
  int h = ParcelWriter.beginHeader(dest, 20293);
  ParcelWriter.writeString(dest, 2, this.accountId);
  ParcelWriter.writeString(dest, 3, this.displayName);
  ParcelWriter.writeString(dest, 4, this.photoUrl);
  ParcelWriter.writeString(dest, 5, this.idToken);
  ParcelWriter.writeString(dest, 6, this.serverAuthCode);
  ParcelWriter.writeParcelable(dest, 7, this.account, flags);
  ParcelWriter.writeParcelable(dest, 8, this.signInAccount, flags);
  ParcelWriter.finishHeader(dest, h);
 }
}
