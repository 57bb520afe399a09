package pt.fraunhofer.homesmartcompanion.couch.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines if the {@link pt.fraunhofer.homesmartcompanion.dto.ScCbLiteObject} is for all the devices.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ScCouchForAllDevicesObject {

}
