/*
 * Renders an array of strings as single-line dialog rows and reuses row views through a holder
 * stored in each row's tag. Rows whose text is exactly "deleted" keep their place, but their label
 * is made invisible, so list positions stay aligned with the array indices.
 */
package app.media;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galratix.SpeedChangeMusicPlayer.R;

/**
 * ダイアログのリストのアダプタクラス。
 */
public abstract class DeletableTextAdapter extends ArrayAdapter {
	
	private LayoutInflater inflater;      //* layoutをinflateさせるためのLayoutInflaterオブジェクト */
	private String[] items;               //* ダイアログの項目一覧 */
	private boolean noClick = false;
	
	/**
	 * コンストラクタ。
	 * @param Context context
	 * @param String[] items
	 */
	public DeletableTextAdapter(Context context, String[] items) {
		super(context, 0, items);
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept so that getView can index the labels directly by position.
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeletableHolder singleHolder;
		
		
		// row is null -> create a new item for listview rather than just updating it
		if (convertView == null) {
			
			if(noClick){
				convertView = inflater.inflate(R.layout.list_item_single_noclick, null);
			}else{
				convertView = inflater.inflate(R.layout.list_item_single_ablist, null);
			}

			TextView rowTextView = (TextView) convertView.findViewById(R.id.txt);
			
			singleHolder = new DeletableHolder();
			
			singleHolder.label = rowTextView;

			// The reuse branch reads this tag back, so recycled rows skip findViewById.
			convertView.setTag(singleHolder);

		} else {
			// row is existing one, simply reuse it.
			singleHolder = (DeletableHolder) convertView.getTag();
		}
		
		// 値をセット
		singleHolder.label.setText(items[position]);
		
		// INVISIBLE keeps the row's height, so a deleted entry leaves a blank row instead of
		// shifting the rows after it. The else branch restores visibility because a recycled view
		// may still carry INVISIBLE from an earlier deleted row.
		if(items[position].equals("deleted")){
			// 削除済みの項目はlabelを見えないようにする
			singleHolder.label.setVisibility(View.INVISIBLE);
		}else{
			singleHolder.label.setVisibility(View.VISIBLE);
		}
		
		// The color is reapplied on every bind, so recycled rows always stay light gray.
		singleHolder.label.setTextColor(Color.LTGRAY);
		
		return convertView;
	}
	
	/**
	 * ViewHolder pattern によるView保持クラス
	 *
	 */
	static class DeletableHolder {
		TextView label;
	}

}
