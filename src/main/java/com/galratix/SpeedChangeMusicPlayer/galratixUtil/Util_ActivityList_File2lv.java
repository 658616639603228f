/*
 * Shows the lines read from tmp/forLv.txt through AppUtils.readLines, sorted by
 * FileNameComparator, and returns the tapped line to the caller. A tap stores the item, shows a
 * spinner dialog and posts finishRunnable 100 ms later. That runnable puts the item in the result
 * under "key.StringData" with RESULT_OK, then finishes and dismisses the dialog. onPause removes
 * any pending runnable, so leaving the screen within that delay drops the selection.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppUtils;

import com.galratix.SpeedChangeMusicPlayer.R;

import java.util.Comparator;

public class Util_ActivityList_File2lv extends Activity {
    private Context context;                                    // コンテキスト
    private ProgressDialog progressDialog = null;        // ダイアログ

    private Handler handler = new Handler();
    private String selectedItem;
    /**
     * Set by finishRunnable just before finish() and read in onPause.
     */
    private boolean finished = false;

    /**
     * Runs on the main thread through handler and relies on the click listener having set
     * selectedItem and progressDialog before posting it.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {


// 次の画面のintentにデータを引き渡す
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("key.StringData",selectedItem);
            intent.putExtras(bundle);
            setResult(RESULT_OK,intent);

            finished = true;
            finish();



            progressDialog.dismiss();

        }
    };



    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.util_list_item_single_choice);


        // On a null result the activity finishes at once without a result, and the return keeps
        // onCreate from building the list.
        String[] forListView = AppUtils.readLines("tmp/forLv.txt");
        if(null == forListView){
            finish();
            return;
        }
        ListView lv = (ListView) findViewById(R.id.listView);
        lv.setClickable(true);

            ArrayAdapter<String> adapter = new FileListAdapter(this, forListView);

            adapter.sort(new FileNameComparator());


            final ListView listView = (ListView) this.findViewById(R.id.listView);
            listView.setAdapter(adapter);

        // Kept for the click listener, which builds the ProgressDialog with it.
        context = this;

        // リスト行選択時の動作
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            //選択時の処理
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {




                ListView listView = (ListView) parent;

                // The adapter holds the file's lines as Strings, so the cast yields the tapped
                // line.
                selectedItem = (String)listView.getItemAtPosition(position);

                // A dialog still showing from an earlier tap is dismissed before a new one takes
                // its place in the field.
                if( null != progressDialog && progressDialog.isShowing() ) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
                progressDialog.show();

                // Each tap posts another run, and removeCallbacks in onPause clears every pending
                // post of this runnable.
                handler.postDelayed(finishRunnable,100);



            }
        });
    }



    // リストアダプタ
    public class FileListAdapter extends ArrayAdapter{

        private LayoutInflater inflater;
        private boolean useNoClickLayout = false;
        private String[] items ;


        public FileListAdapter(Context context, String[] results){

            super(context,0,results);
            inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
            items = results;

        }

        /**
         * A row is inflated only when no recycled view is given, and its TextView is cached in a
         * ViewHolder tag, so recycled rows skip findViewById. The text is taken from items by
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup    parent) {
            View view = convertView;

            ViewHolder        holder;
            if (view == null) {
                if (useNoClickLayout) {
                    view = inflater.inflate(R.layout.util_item_single_noclick, null);
                } else {
                    view = inflater.inflate(R.layout.util_item_single, null);
                }

                TextView txt = (TextView) view.findViewById(R.id.txt);

                holder = new ViewHolder();
                holder.textView = txt;

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            holder.textView.setText(items[position]);
            holder.textView.setTextColor(Color.LTGRAY);

            return view;
        }

        private class ViewHolder {
            TextView            textView;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending finishRunnable so it cannot set a result or finish after the screen has
        // been left.
        handler.removeCallbacks(finishRunnable);

        if (finished) {
            setResult(RESULT_CANCELED);
        }

    }

    /**
     * Puts "First" before everything, then names ending in '/' before other names, the rest by
     * String.compareTo, and empty names last. Example: ["b.mp3", "a/", "First", ""] sorts as
     * "First", "a/", "b.mp3", "".
     */
    public class FileNameComparator implements Comparator{
        public int compareNames(String name1,String name2){
            if (name1.equals("First")){
                return -1;
            } else if (name2.equals("First")){
                return 1;
            }
            // The empty checks must come before charAt, which would fail on an empty string at
            // index -1.
            if (name1.length() == 0)return 1;
            if (name2.length() == 0) return -1;
            if (name1.charAt(name1.length() - 1) == '/' && name2.charAt(name2.length() - 1) != '/'){
                return -1;
            } else if (name1.charAt(name1.length() - 1) != '/' && name2.charAt(name2.length() - 1) == '/'){
                return 1;
            }
            return name1.compareTo(name2);
        }
        @Override
        public int compare(Object o1,Object o2){
            // A raw Comparator, so elements are cast to String, and a non-String element would
            // throw ClassCastException.
            return compareNames((String)o1,(String)o2);
        }
    }
}
