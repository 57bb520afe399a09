/*
 * Turns a license JSON object into a License, requiring four fields and copying two status values
 * from the active license. deserialize delegates to parseLicense, which reads the whole tree and
 * throws a JsonMappingException naming the first missing field. Any failure is rethrown unchecked
 * through sneakyThrow, so Jackson's checked exceptions escape a method that declares none.
 */
package pt.fraunhofer.homesmartcompanion.security.worker;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import pt.fraunhofer.license_manager.model.ActiveLicense;
import pt.fraunhofer.license_manager.model.License;

public class LicenseDeserializer extends JsonDeserializer {
    @Override
    public Object deserialize(JsonParser jsonParser, DeserializationContext context) {
        return parseLicense(jsonParser, context);
    }

    public License parseLicense(JsonParser jsonParser, DeserializationContext context) {
        JsonNode node = null;
        License l = null;
        try {
            node = (JsonNode) jsonParser.getCodec().readTree(jsonParser);

            l = new License();

            // Fields are checked in order, so only the first missing one is named. For example, a
            // body lacking both Subscription Type and valid reports Subscription Type.
            if (!node.has("Subscription Type")) {
                throw new JsonMappingException("Subscription Type");
            }
            l.setSubscriptionType(node.get("Subscription Type").asText());

            if (!node.has("Expiration Date")) {
                throw new JsonMappingException("Expiration Date");
            }
            l.setExpirationDate(node.get("Expiration Date").asLong());

            if (!node.has("valid")) {
                throw new JsonMappingException("valid");
            }
            l.setLicenseValid(node.get("valid").asBoolean());
            if (!node.has("Last Checked Date")) {
                throw new JsonMappingException("Last Checked Date");
            }
            l.setLastCheckedDate(node.get("Last Checked Date").asLong());

            // Copy current status properties.
            l.setFailedCommunicationsCounter(ActiveLicense.getInstance().getFailedCommunicationsCounter());
            l.setLastRequestTimestamp(ActiveLicense.getInstance().getLastRequestTimestamp());

        } catch (Throwable t) {
            throw LicenseDeserializer.<RuntimeException>sneakyThrow(t);
        }

        return l;
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
