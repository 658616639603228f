/*
 * Supplies list rows for equalizer presets. Each row is inflated from a layout only once, and its
 * image and text views are cached in a ViewHolder stored as the view's tag. Recycled rows reuse
 * those cached views, and the item's bitmap and title are then bound to them.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratix.SpeedChangeMusicPlayer.R;

import java.util.List;

public abstract class EqualizerPlaceAdapter extends ArrayAdapter {

	private LayoutInflater inflater;

	/** コンストラクタ */
	public EqualizerPlaceAdapter(Context context, List items) {
		super(context, 0, items);
		// The inflater is fetched once here so that every getView call can reuse it.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 本メソッドは、カスタムビューの設定を行う。
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Items must be EqualizerPreset instances, because any other element type makes this cast
		// throw.
		EqualizerPreset item = (EqualizerPreset) getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_equalizer_place, null);
			TextView text = (TextView) convertView.findViewById(R.id.txt);
			holder = new ViewHolder();
			holder.text 	= text;
			holder.image 	= (ImageView) convertView.findViewById(R.id.item_image);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.image.setImageBitmap(item.getImage());
		holder.text.setText 	   (item.getTitle());


		return convertView;
	}

	static class ViewHolder {
		ImageView image;//サムネイル画像
		TextView text;
	}

}
