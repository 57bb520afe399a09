/*
 * Loads one picture, from a local URI or through the repository's image loader, and posts it to
 * the main thread with a Base64 JPEG thumbnail of it. The thumbnail is left empty in preview mode
 * or when no bitmap was obtained.
 */
package pt.fraunhofer.medication.domain.tasks;

import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.medication.domain.image.ImageCodec;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class LoadPictureTask extends BaseTask {
    private final PictureCallback callback;
    private final String photoPath;
    private final MedicationRepository repository;
    private final boolean preview;
    /**
     * The false initial value is always overwritten by the constructor.
     */
    private boolean preferLocal = false;

    public LoadPictureTask(TaskSubmitter taskSubmitter, MainThreadPoster mainThreadPoster,
            MedicationRepository repository, boolean preview, PictureCallback callback,
            String photoPath, boolean preferLocalImage) {
        super(taskSubmitter, mainThreadPoster);
        this.callback = callback;
        this.photoPath = photoPath;
        this.preferLocal = preferLocalImage;
        this.repository = repository;
        this.preview = preview;
    }

    @Override
    public void run() {
        final ImageHolder image;
        // preferLocal chooses the URI read, and otherwise the path is handed to the image loader.
        if (preferLocal) {
            image = repository.getPictureFromUri(photoPath);
        } else {
            image = repository.getPictureFromImageLoader(photoPath);
        }
        if (cancelled)
            return;

        final String encoded;
        // Preview mode skips encoding even when a bitmap loaded, and a missing image or bitmap
        // gives an empty string, so callers must check encoded before using it.
        if (image == null || !image.hasBitmap() || preview) {
            encoded = "";
        } else {
            // The bitmap is scaled to 100 by 100, with the true flag passed to ImageHolder.scale,
            // before JPEG and Base64 encoding.
            encoded = ImageCodec.encodeJpegBase64(ImageHolder.scale(image,
                    100,
                    100,
                    true));

        }

        poster.post(new Runnable() {
            @Override
            public void run() {
                // The holder itself is passed along, and it may be null when nothing loaded.
                callback.onLoaded(encoded, image);
            }
        });
    }

    public interface PictureCallback {
        void onLoaded(String encoded, ImageHolder holder);
    }
}
