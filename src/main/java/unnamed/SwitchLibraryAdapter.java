/*
 * A list adapter that shows LibraryEntry items as rows with name, description and an image. Row
 * views are reused through a ListItemViewHolder kept as the view's tag. The row at
 * selectedPosition colours its name with selectedColor and the others use normalColor. Only the
 * row at visiblePosition shows its image. items and inflater must be set before the list asks for
 * rows.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

public final class SwitchLibraryAdapter extends BaseAdapter {
   public ArrayList items;
   public int visiblePosition;
   public int selectedPosition;
   public int selectedColor;
   public int normalColor;
   public LayoutInflater inflater;

   @Override
   public final int getCount() {
      return items.size();
   }

   @Override
   public final Object getItem(int position) {
      return items.get(position);
   }

   @Override
   public final long getItemId(int position) {
      // The position doubles as the id, so an id follows the row's position rather than its entry.
      return position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      ArrayList items = this.items;
      ListItemViewHolder holder;
      // New rows are inflated and their child views looked up once. Recycled rows get the holder
      // back from the tag, which avoids findViewById on each bind.
      if(convertView == null) {
         convertView = this.inflater.inflate(R.layout.list_switch_library, parent, false);
         holder = new ListItemViewHolder();
         holder.image = (ImageView)convertView.findViewById(R.id.image);
         holder.text = (TextView)convertView.findViewById(R.id.text);
         holder.caption = (TextView)convertView.findViewById(R.id.caption);
         convertView.setTag(holder);
      } else {
         holder = (ListItemViewHolder)convertView.getTag();
      }

      // A recycled view that carries no holder is returned without being bound.
      if(holder != null) {
         holder.text.setText(((LibraryEntry)items.get(position)).name);
         holder.caption.setText(((LibraryEntry)items.get(position)).description);
         TextView text = holder.text;
         // Both branches set a colour, because a recycled row may still carry the other state's
         // colour.
         if(position == this.selectedPosition) {
            text.setTextColor(this.selectedColor);
         } else {
            text.setTextColor(this.normalColor);
         }

         ImageView image = holder.image;
         if(position == this.visiblePosition) {
            image.setVisibility(View.VISIBLE);
         } else {
            // INVISIBLE keeps the image's space, unlike GONE, so text stays aligned across rows.
            image.setVisibility(View.INVISIBLE);
         }
      }

      return convertView;
   }
}
