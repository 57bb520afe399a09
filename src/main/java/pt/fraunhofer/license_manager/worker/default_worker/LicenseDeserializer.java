/*
 * Jackson deserializer that turns a validation server reply into a License. It reads the JSON tree
 * and maps the status field to validity and expiration. Key and owner are copied from the
 * ActiveLicense singleton rather than taken from the reply.
 */
package pt.fraunhofer.license_manager.worker.default_worker;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import pt.fraunhofer.license_manager.model.ActiveLicense;
import pt.fraunhofer.license_manager.model.License;

public class LicenseDeserializer extends JsonDeserializer {

    private static final String TAG = "b";

    public LicenseDeserializer() {
    }

    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        return this.parseLicense(jp, ctxt);
    }

    public License parseLicense(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.getCodec().readTree(jp);
        License license = new License();

        String status;

        // A reply without status fails as a mapping error. An ERROR status becomes
        // ServerErrorException, which is an IOException, so callers that catch IOException see
        // both cases.
        if (!node.has("status")) throw new JsonMappingException("Missing: status");
        status = node.get("status").asText();

        if (status.equals("ERROR")) {
            String message;
            if (node.has("message")) {
                message = node.get("message").asText();
            } else {
                message = "";
            }
            Log.e(TAG, "Got LicenseManager Error response: " + message);
            throw new ServerErrorException(message);
        } else if (status.equals("VALID")) {
            license.setValid(true);
            // A valid license with no expiration gets Long.MAX_VALUE, while expired or denied ones
            // default to 0. Any other status leaves validity and expiration as a new License has
            // them, and the license is still returned.
            license.setExpiration(node.has("expiration") ? node.get("expiration").longValue() : Long.MAX_VALUE);
        } else if (status.equals("EXPIRED")) {
            license.setValid(false);
            license.setExpiration(node.has("expiration") ? node.get("expiration").asLong() : 0);
        } else if (status.equals("DENIED")) {
            license.setValid(false);
            license.setExpiration(node.has("expiration") ? node.get("expiration").asLong() : 0);
        }

        license.setKey(ActiveLicense.getInstance().getKey());
        license.setOwner(ActiveLicense.getInstance().getOwner());

        return license;
    }
}
