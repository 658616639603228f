/*
 * Binds MediaItem rows for a media picker: folder rows with a fixed icon and no checkbox, and
 * checkable file rows whose thumbnail and info text are filled in the background. The constructor
 * and updateItems each start a ThumbnailLoader thread that walks the adapter's list and stores,
 * for each file among the first 200 entries, a bitmap from loadThumbnail and a text from
 * formatFileInfo. getView only reads what is already stored, and refreshHandler redraws the rows
 * once a loader finishes. updateItems cancels the running loader and clears both caches under the
 * adapter lock, and the loader writes under the same lock, so an old loader cannot refill cleared
 * caches. Both helper lookups depend on the static maps left by MediaQuery's latest query.
 */
package media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;

import com.galratix.SpeedChangeMusicPlayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for a media file picker. A background ThumbnailLoader fills caches keyed by parentPath +
 * name, and rows read them; the caches are concurrent maps, as both threads use them at once.
 * Checked state is kept per list position.
 */
public abstract class FileListAdapter extends ArrayAdapter implements CompoundButton.OnCheckedChangeListener {
    /**
     * Thumbnail per file path, or the loader's placeholder when no thumbnail could be made;
     * updateItems recycles every value before clearing.
     */
    ConcurrentHashMap bitmapCache;
    private Bitmap folderIcon;
    /**
     * True only while updateItems runs; getView then shows blanks instead of reading bitmaps that
     * may be recycled.
     */
    private boolean refreshing;
    private Context context = null;
    List items = null;
    ThumbnailLoader loader = null;
    /**
     * Info text per file path from formatFileInfo, such as "00:03:25 (4MB)", shown in sizeView.
     */
    ConcurrentHashMap durationCache = new ConcurrentHashMap();
    private LayoutInflater inflater = null;
    /**
     * Replaced in the constructor by the pixel height of btnSD; every thumbnail size is scaled
     * from it.
     */
    double thumbSize = 10.0d;
    private ContentResolver resolver = null;
    /**
     * Keyed by list position, not by path, so a state belongs to whatever item sits at that index.
     */
    private SparseBooleanArray checkedStates = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
     * loader thread posts here to have notifyDataSetChanged run on that thread.
     */
    private Handler refreshHandler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message message) {
            FileListAdapter.this.notifyDataSetChanged();
        }
    };

    public FileListAdapter(Context context, ArrayList arrayList) {
        super(context, 0, arrayList);
        this.bitmapCache = new ConcurrentHashMap();
        this.refreshing = false;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Decoded once and shared by every folder row.
        this.folderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.comp_100x100_btn_folder);
        this.context = context;
        this.items = arrayList;
        this.resolver = context.getContentResolver();
        this.checkedStates = new SparseBooleanArray(this.items.size());
        // Requires context to be an Activity whose layout already holds btnSD; otherwise the cast
        // or the lookup fails before any loader starts.
        this.thumbSize = ((Activity) context).findViewById(R.id.btnSD).getLayoutParams().height;
        this.loader = new ThumbnailLoader();
        // Starts at once, so the loader reads the list from its own thread while rows are being
        // bound.
        this.loader.start();
    }

    /**
     * Result is an optional hh:mm:ss duration followed by the file size in brackets.
     */
    private String formatFileInfo(MediaItem mediaItem) {
        String parentPath = mediaItem.getParentPath();
        String name = mediaItem.getName();
        StringBuilder sb = new StringBuilder();
        sb.append(parentPath);
        sb.append(name);
        String path = sb.toString();
        String timeText = "(";
        // With no durations from MediaQuery the prefix stays "(", giving a result like "(2MB)".
        if (MediaQuery.durationMap != null && MediaQuery.durationMap.size() > 0) {
            long durationMs = AppUtils.parseLongOrDefault((String) MediaQuery.durationMap.get(path), 0L);
            // Example: 3725000 ms gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, so "01:02:05
            // (".
            timeText = String.format("%02d:%02d:%02d (", Long.valueOf(TimeUnit.MILLISECONDS.toHours(durationMs)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(durationMs) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMs))), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(durationMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs))));
        }
        // File.length returns 0 for a missing file, giving "0B)".
        long length = new File(path).length();
        // Decimal units with truncating division: 2,500,000 bytes gives "2MB)" and 999 bytes gives
        // "999B)".
        if (1000000000 <= length) {
            return timeText + (length / 1000000000) + "GB)";
        } else if (1000000 <= length) {
            return timeText + (length / 1000000) + "MB)";
        } else if (1000 <= length) {
            return timeText + (length / 1000) + "KB)";
        } else {
            return timeText + length + "B)";
        }
    }

    /**
     * Runs on the loader thread and returns null when both sources fail; the loader then stores
     * its placeholder.
     */
    private Bitmap loadThumbnail(MediaItem mediaItem) {
        String parentPath = mediaItem.getParentPath();
        String name = mediaItem.getName();
        StringBuilder sb = new StringBuilder();
        sb.append(parentPath);
        sb.append(name);
        String path = sb.toString();
        Bitmap bitmap = null;
        // idMap is only filled by a video query, so after an audio query this lookup is skipped
        // and only the file fallback is tried.
        if (MediaQuery.idMap != null && MediaQuery.idMap.size() > 0) {
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(this.resolver, AppUtils.parseLongOrDefault((String) MediaQuery.idMap.get(path), 0L), MediaStore.Video.Thumbnails.MICRO_KIND, null);
        }
        if (bitmap == null) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        }
        return bitmap;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder viewHolder;
        // Only a new row gets a ViewHolder; a recycled row gets its holder back from the tag.
        if (convertView == null) {
            rowView = this.inflater.inflate(R.layout.util_item_folder_files_pick, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) rowView.findViewById(R.id.name);
            viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.item_image);
            viewHolder.statusView = (TextView) rowView.findViewById(R.id.status);
            viewHolder.status2View = (TextView) rowView.findViewById(R.id.status2);
            viewHolder.sizeView = (TextView) rowView.findViewById(R.id.size);
            viewHolder.checkBox = (CheckBox) rowView.findViewById(androidx.appcompat.R.id.checkbox);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }
        // The tag is updated before setChecked, so a listener call caused by it writes the state
        // of this position, not of the row's previous one.
        viewHolder.checkBox.setTag(Integer.valueOf(position));
        viewHolder.checkBox.setChecked(this.checkedStates.get(position, false));
        viewHolder.checkBox.setOnCheckedChangeListener(this);
        // Uses the same state as the earlier setChecked, so with the listener now attached it
        // writes back the value already stored.
        viewHolder.checkBox.setChecked(isChecked(position));
        MediaItem mediaItem = (MediaItem) getItem(position);
        viewHolder.nameView.setText(mediaItem.getName());
        viewHolder.nameView.setTextColor(Color.LTGRAY);
        if (mediaItem.isFolder().booleanValue()) {
            viewHolder.thumbnail.setImageBitmap(this.folderIcon);
            // Example: a thumbSize of 50 gives an 80 × 60 thumbnail and 75 gives 120 × 90.
            viewHolder.thumbnail.getLayoutParams().width = (int) ((this.thumbSize * 80.0d) / 50.0d);
            viewHolder.thumbnail.getLayoutParams().height = (int) ((this.thumbSize * 60.0d) / 50.0d);
            viewHolder.statusView.setText(mediaItem.getDuration());
            viewHolder.status2View.setText(mediaItem.getSize());
            viewHolder.statusView.setTextColor(Color.LTGRAY);
            viewHolder.status2View.setTextColor(Color.LTGRAY);
            viewHolder.sizeView.setText("");
            // Folder rows cannot be checked from the list.
            viewHolder.checkBox.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.thumbnail.getLayoutParams().width = (int) ((this.thumbSize * 80.0d) / 50.0d);
            viewHolder.thumbnail.getLayoutParams().height = (int) ((this.thumbSize * 60.0d) / 50.0d);
            String parentPath = mediaItem.getParentPath();
            String name = mediaItem.getName();
            StringBuilder sb = new StringBuilder();
            sb.append(parentPath);
            sb.append(name);
            String path = sb.toString();
            // Files past the 200th never get a cache entry, so their rows always show an empty
            // thumbnail.
            if (this.refreshing || !this.bitmapCache.containsKey(path)) {
                viewHolder.thumbnail.setImageBitmap(null);
            } else {
                viewHolder.thumbnail.setImageBitmap((Bitmap) this.bitmapCache.get(path));
            }
            viewHolder.statusView.setText("");
            viewHolder.status2View.setText("");
            if (this.refreshing || !this.durationCache.containsKey(path)) {
                viewHolder.sizeView.setText("");
            } else {
                viewHolder.sizeView.setText((CharSequence) this.durationCache.get(path));
            }
        }
        return rowView;
    }

    public boolean isChecked(int position) {
        return this.checkedStates.get(position, false);
    }

    /**
     * Unlike onCheckedChanged, this redraws, because the change does not come from a row's
     * checkbox.
     */
    public void setChecked(int position, boolean checked) {
        this.checkedStates.put(position, checked);
        notifyDataSetChanged();
    }

    public void updateItems(ArrayList newItems) {
        // Set before taking the lock, so rows bound while the caches are swapped show blanks.
        this.refreshing = true;
        synchronized (this) {
            // Only sets the old loader's flag; if it is still building an item, its lock-guarded
            // paused check drops that result.
            this.loader.cancel();
            for (String key : (Set<String>) this.bitmapCache.keySet()) {
                // Frees pixel memory now rather than at garbage collection; this also recycles the
                // old loader's placeholder.
                if (this.bitmapCache.get(key) != null) {
                    ((Bitmap) this.bitmapCache.get(key)).recycle();
                }
            }
            this.bitmapCache.clear();
            this.durationCache.clear();
        }
        // Rows still showing a recycled bitmap are bound again before the next draw.
        notifyDataSetChanged();
        // The rows show the adapter's own list, so a new list's items are copied into it, and
        // the checked states, kept per position, start empty. The same list keeps them, as the
        // picker checks a loaded playlist's rows before passing its own list again.
        if (newItems != this.items) {
            clear();
            addAll(newItems);
            this.checkedStates.clear();
        }
        // A fresh thread each time, since a Thread can be started only once.
        this.loader = new ThumbnailLoader();
        this.loader.start();
        this.refreshing = false;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Stores the state without redrawing, since the checkbox already shows it.
        this.checkedStates.put(((Integer) compoundButton.getTag()).intValue(), isChecked);
    }

    /**
     * Runs once over the list as it stands; cancel stops its work but not its walk over the list.
     */
    class ThumbnailLoader extends Thread {
        Bitmap placeholder;
        // Each loader has its own flag, so starting a new loader leaves a cancelled one stopped.
        private volatile boolean paused = false;

        public ThumbnailLoader() {
            this.placeholder = null;
            // Each loader decodes its own placeholder, because updateItems recycles the bitmaps of
            // the previous one.
            this.placeholder = BitmapFactory.decodeResource(FileListAdapter.this.context.getResources(), R.drawable.comp40_60x60playonlist);
        }

        public void cancel() {
            this.paused = true;
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            // After the limit or a cancel, the loop still walks the rest of the list doing
            // nothing, then reaches the refresh.
            for (int i = 0; i < FileListAdapter.this.items.size(); i++) {
                // only the first 200 entries get a thumbnail and file info
                if (!this.paused && i < 200) {
                    try {
                        if (!((MediaItem) FileListAdapter.this.items.get(i)).isFolder().booleanValue()) {
                            Bitmap bitmap = FileListAdapter.this.loadThumbnail((MediaItem) FileListAdapter.this.items.get(i));
                            String parentPath = ((MediaItem) FileListAdapter.this.items.get(i)).getParentPath();
                            String name = ((MediaItem) FileListAdapter.this.items.get(i)).getName();
                            StringBuilder sb = new StringBuilder();
                            sb.append(parentPath);
                            sb.append(name);
                            String path = sb.toString();
                            // A loader cancelled while it loaded this thumbnail puts nothing:
                            // updateItems cancels and clears under the same lock.
                            synchronized (FileListAdapter.this) {
                                // Moves to the next index, where the paused check skips all
                                // remaining work.
                                if (this.paused) {
                                    continue;
                                }
                                if (bitmap == null) {
                                    FileListAdapter.this.bitmapCache.put(path, this.placeholder);
                                } else {
                                    FileListAdapter.this.bitmapCache.put(path, bitmap);
                                }
                                // formatFileInfo reads the file length while the lock is held, so
                                // updateItems waits on it.
                                FileListAdapter.this.durationCache.put(path, FileListAdapter.this.formatFileInfo((MediaItem) FileListAdapter.this.items.get(i)));
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
            // One redraw per run; a cancelled loader sends it too.
            FileListAdapter.this.refreshHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Row views looked up once per inflated row and kept as that row's tag.
     */
    static class ViewHolder {
        CheckBox checkBox;
        TextView nameView;
        TextView sizeView;
        ImageView thumbnail;
        TextView statusView;
        TextView status2View;

        ViewHolder() {
        }
    }
}
