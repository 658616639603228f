/*
 * Holds a bitmap and its title as a mutable pair; both stay null until set, and the getters return
 * the stored references.
 */
package app.media;

import android.graphics.Bitmap;

public class ImageItem  {
    private Bitmap image;
    private String title;

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
    public void setTitle(String title) {
        this.title = title;
    }

}
