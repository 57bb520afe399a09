/*
 * Serves image streams for the image loader library. It handles "couch" URIs itself and passes
 * every other URI to the base downloader. For a couch URI, openFromAuthority checks that the
 * authority starts with the call-center model type and then hands off to decodeBase64Image.
 * decodeBase64Image takes its bytes from the extra object, which must be a PNG data-URI string,
 * not from the URI itself. buildCouchUri builds URIs in the shape this routing expects.
 */
package pt.fraunhofer.camera;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

public class CouchImageDownloader extends BaseImageDownloader {

	private static final String TAG = "f";

	/**
	 * Loads images from custom "couch" URIs, other URIs are handled by the default downloader
	 */
	public CouchImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {

		if (imageUri == null) {
			// A null URI gives a null stream instead of an exception.
			return null;
		}

		Uri uri = Uri.parse(imageUri);
		if ("couch".equals(uri.getScheme())) {
			return openFromAuthority(uri, extra);
		}

		return super.getStreamFromOtherSource(imageUri, extra);
	}

	private InputStream openFromAuthority(Uri uri, Object extra) {
		String authority = uri.getAuthority();
		String authorityPrefix = DatabaseModelType.CALL_CENTER.getType();

		// Any authority that does not start with this prefix throws, so couch URIs of other model
		// types cannot be loaded.
		if (authority.startsWith(authorityPrefix)) {
			return decodeBase64Image(uri, extra);
		}
		UnsupportedOperationException e =
				new UnsupportedOperationException("Unknown authority for Uri: " + uri);
		throw e;

	}

	private InputStream decodeBase64Image(Uri uri, Object extra) {

		if (extra == null || false == extra instanceof String) {
			throw new UnsupportedOperationException(
					"Extra object should be a String in Base64. Object is :" + extra);
		}
		String base64String = (String) extra;
		String base64HeaderPngImage = "data:image/png;base64,";
		// The header is matched exactly, so a JPEG data URI or a plain Base64 string is rejected.
		if (false == base64String.startsWith(base64HeaderPngImage)) {
			throw new UnsupportedOperationException(
					"Extra object should start ith Uri: " + base64HeaderPngImage + " instead was: " + base64String);
		}

		// The header "data:image/png;base64," is 22 characters, so decoding starts at index 22 of
		// the extra string.
		byte[] data = Base64.decode(
				base64String.substring(base64HeaderPngImage.length(), base64String.length()), Base64.DEFAULT);
		return new ByteArrayInputStream(data);
	}

	public static Uri buildCouchUri(String type, String id) {
		return new Uri.Builder().scheme("couch").authority(type).appendPath(id).build();
	}

}
