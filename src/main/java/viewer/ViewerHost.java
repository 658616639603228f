/*
 * Lets page fragments reach the open image viewer through their host activity.
 */
package viewer;

public interface ViewerHost {
    ImageViewerDialogFragment getImageViewer();
}
