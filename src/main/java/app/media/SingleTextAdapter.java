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
public class SingleTextAdapter extends ArrayAdapter {
	
	private LayoutInflater inflater;      //* layoutをinflateさせるためのLayoutInflaterオブジェクト */
	private String[] items;               //* ダイアログの項目一覧 */
	private boolean noClick = false;
	
	/**
	 * コンストラクタ。
	 * @param Context context
	 * @param String[] items
	 */
	public SingleTextAdapter(Context context, String[] items) {
		// The same array is the ArrayAdapter data and is also indexed directly in getView.
		// Position n is always items[n].
		super(context, 0, items);
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}
	
	/**
	 * コンストラクタ。（クリック許可設定を受け取るタイプ）
	 * @param Context context
	 * @param String[] items
	 * @param boolean noClick
	 */
	public SingleTextAdapter(Context context, String[] items,boolean noClick) {
		// noClick only picks the layout at inflation time. It is fixed here and never changes, so
		// a recycled row always has the matching layout.
		super(context, 0, items);
		this.noClick = noClick;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SingleHolder singleHolder;
		
		
		// row is null -> create a new item for listview rather than just updating it
		if (convertView == null) {
			
			// Only new rows choose a layout. A recycled convertView already has the layout that
			// matches noClick.
			if(noClick){
				convertView = inflater.inflate(R.layout.list_item_single_noclick, null);
			}else{
				convertView = inflater.inflate(R.layout.list_item_single, null);
			}

			// Both layouts must contain a TextView with id txt, or the label is null and setText
			// throws.
			TextView rowTextView = (TextView) convertView.findViewById(R.id.txt);
			
			singleHolder = new SingleHolder();
			
			singleHolder.label = rowTextView;

			convertView.setTag(singleHolder);

		} else {
			// row is existing one, simply reuse it.
			singleHolder = (SingleHolder) convertView.getTag();
		}
		
		// 値をセット
		singleHolder.label.setText(items[position]);

		singleHolder.label.setTextColor(Color.LTGRAY);
		
		return convertView;
	}
	
	/**
	 * ビューを保持しておくため
	 *
	 */
	static class SingleHolder {
		TextView label;
	}

}
