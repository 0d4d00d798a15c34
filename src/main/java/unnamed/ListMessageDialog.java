/*
 * Provides a base dialog that shows an optional message above a list. Subclasses supply the
 * adapter, the message and what happens when a row is selected. The dialog can be cancelled, has
 * no positive button, and does nothing on confirm.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

public abstract class ListMessageDialog extends BaseDialog {
 public ListView listView;
 public TextView messageView;

 /**
  * Called once from bindViews; the adapter it returns backs the list.
  */
 public abstract ListAdapter createAdapter();

 public abstract String getMessage();

 public abstract void onItemSelected(int position);

 public ListMessageDialog(Context context) {
  super(context, R.layout.dialog_msg_list);
 }

 @Override
 public final boolean isCancelable() {
  return true;
 }

 @Override
 public final boolean hasPositiveButton() {
  return false;
 }

 @Override
 public final void onConfirm() {
 }

 @Override
 public final void bindViews(View view, DialogBuilder builder) {
  this.listView = (ListView) view.findViewById(R.id.dialogList);
  this.messageView = (TextView) view.findViewById(R.id.tvDialogMsg);
  String message = getMessage();
  // A null or empty message hides the text view entirely (8 is View.GONE), so no blank gap is left
  // above the list.
  if (message == null || message.length() <= 0) {
   this.messageView.setVisibility(8);
  } else {
   this.messageView.setText(message);
  }
  this.listView.setAdapter(createAdapter());
  // Row clicks go through an ItemClickListener built on this dialog.
  this.listView.setOnItemClickListener(new ItemClickListener(this, 17));
 }
}
