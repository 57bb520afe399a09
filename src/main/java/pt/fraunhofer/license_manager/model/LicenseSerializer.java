package pt.fraunhofer.license_manager.model;

import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

/**
 * Reads a License from a server's JSON with the worker's own deserializer.
 */
public final class LicenseSerializer {

    private LicenseSerializer() {
    }

    @SuppressWarnings("unchecked")
    public static License fromJson(String json, JsonDeserializer deserializer) throws IOException {
        SimpleModule module = new SimpleModule();
        module.addDeserializer(License.class, deserializer);
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(module);
        return mapper.readValue(json, License.class);
    }
}
