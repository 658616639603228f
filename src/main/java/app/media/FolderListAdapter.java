/*
 * Binds SongItem rows showing a fixed folder icon, a name, two status lines and a checkbox, using
 * a holder cached in each row's tag. Check states are kept in a SparseBooleanArray keyed by list
 * position, apart from the views. setChecked writes that array and triggers a redraw; getView
 * copies the stored state into each recycled checkbox and registers the adapter as its listener.
 * Subclasses must supply onCheckedChanged, and they get the row position from the checkbox tag.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratix.SpeedChangeMusicPlayer.R;

import java.util.ArrayList;

/**
 * アルバム一覧、ソングリストのリストのアダプタクラス。
 */
public abstract class FolderListAdapter extends ArrayAdapter implements CompoundButton.OnCheckedChangeListener {
	
	/** layoutをinflateさせるための */
	private LayoutInflater inflater;
	/** 項目に使用するアイコン */
	private Bitmap folderIcon;
	/** チェックボックスの状態を表す */
	public SparseBooleanArray checkedStates;
	
	/**
	 * The icon is decoded once here and shared by every row. The sparse array starts empty, so
	 * every position reads as unchecked until setChecked is called.
	 */
	public FolderListAdapter(Context context, ArrayList all) {
		super(context, 0, all);
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// アイコンを与える
		folderIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.comp_100x100_btn_folder);
		
		// チェックボックスの状態
		checkedStates = new SparseBooleanArray(all.size());
	}
	
	/**
	 * positionで指定した場所のチェック状態を返す。
	 * @param position
	 * @return boolean
	 */
	public boolean isChecked(int position) {
		// Positions that were never set read as false.
		return checkedStates.get(position, false);
	}
	
	/**
	 * positionで指定した場所のチェック状態をセットする。
	 * @param position
	 * @param isChecked
	 */
	public void setChecked(int position, boolean isChecked) {
		checkedStates.put(position, isChecked);
		// Redrawing the rows is how the new state reaches the visible checkboxes, because getView
		// reads it from the array.
		notifyDataSetChanged(); // チェックの変更をアダプタに通知
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderHolder folderHolder;

		// row is null -> create a new item for listview rather than just updating it
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_item_folder, null);

			folderHolder = new FolderHolder();
			folderHolder.image = (ImageView) convertView.findViewById(R.id.item_image);
			// The checkbox id comes from the AppCompat library's R class, not the app's, so
			// list_item_folder must use that id.
			folderHolder.checkBox = (CheckBox) convertView.findViewById(androidx.appcompat.R.id.checkbox);
			folderHolder.status = (TextView) convertView.findViewById(R.id.status);
			folderHolder.status2 = (TextView) convertView.findViewById(R.id.status2);
			folderHolder.name = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(folderHolder);

		} else {
			// row is existing one, simply reuse it.
			folderHolder = (FolderHolder) convertView.getTag();
		}
		
		// set data
		folderHolder.image.setImageBitmap(folderIcon);
		
		//チェックボックスの状態、リスナーをセット
		folderHolder.checkBox.setTag(Integer.valueOf(position));
		// The tag was updated just before this call, so any change callback this fires on a
		// recycled checkbox carries the new position and the stored value.
		folderHolder.checkBox.setChecked(checkedStates.get(position,false));
		folderHolder.checkBox.setOnCheckedChangeListener(this);
		folderHolder.checkBox.setChecked(isChecked(position));
		
		// Every element must be a SongItem; any other type fails this cast.
		SongItem folder = (SongItem) getItem(position);
		
		folderHolder.name
				.setText(folder.getName());
		folderHolder.status
				.setText(folder.getStatus());
		folderHolder.status2
				.setText(folder.getStatus2());
		// Text colors are applied on every bind, so recycled rows never keep another color.
		folderHolder.name.setTextColor(Color.LTGRAY);
		folderHolder.status.setTextColor(Color.LTGRAY);
		folderHolder.status2.setTextColor(Color.LTGRAY);
	
		return convertView;
	}

	/**
	 * Holds a row's views so recycled rows skip findViewById; it is filled once per inflated row.
	 */
	static class FolderHolder {
		ImageView image;
		TextView name;
		TextView status;
		TextView status2;
		CheckBox checkBox;
	}


}
