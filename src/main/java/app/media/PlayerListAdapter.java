/*
 * Shows ImageItem elements as dialog rows that pair a bitmap with a title. Each row inflates
 * list_item_player once and caches its two views in a holder stored as the row's tag.
 */
package app.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratix.SpeedChangeMusicPlayer.R;

import java.util.List;

/**
 * ダイアログの画像付きリストのアダプタクラス。
 */
public abstract class PlayerListAdapter extends ArrayAdapter{
	
	private LayoutInflater inflater;

	/**
	 * コンストラクタ。
	 * @param Context context
	 * @param List all
	 */
	public PlayerListAdapter(Context context, List all) {
		super(context, 0, all);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every element must be an ImageItem. getItem runs before any view work, so an element of
		// another type fails on this cast.
		ImageItem item = (ImageItem) getItem(position);
		PlayerHolder playerHolder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_item_player, null);

			TextView rowTextView = (TextView) convertView.findViewById(R.id.txt);
			playerHolder = new PlayerHolder();
			playerHolder.title = rowTextView;
			playerHolder.image = (ImageView) convertView.findViewById(R.id.item_image);
			convertView.setTag(playerHolder);
		} else {
			playerHolder = (PlayerHolder) convertView.getTag();
		}
		// The image and title are both set on every bind, so a recycled row never keeps the
		// previous item's content.
		playerHolder.image.setImageBitmap(item.getImage());
		playerHolder.title.setText(item.getTitle());

		return convertView;
	}
	
	/**
	 * ViewHolder pattern によるView保持クラス
	 *
	 */
	static class PlayerHolder {
		/**
		 * Filled once when a row is inflated and read back from the tag whenever the row is
		 * reused.
		 */
		TextView title;
		ImageView image;
	}
}
