package pt.fraunhofer.camera;

/**
 * Adds nothing to BaseImageDecoder; the flag goes straight to its constructor.
 */
public class ImageCache extends com.nostra13.universalimageloader.core.decode.BaseImageDecoder {

	public ImageCache(boolean enabled) {
		super(enabled);
	}

}
