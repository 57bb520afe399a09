package pt.fraunhofer.camera;

/**
 * Only passes the enabled flag to the superclass.
 */
public class ImageCache extends com.nostra13.universalimageloader.core.a.a {

	public ImageCache(boolean enabled) {
		super(enabled);
	}

}
