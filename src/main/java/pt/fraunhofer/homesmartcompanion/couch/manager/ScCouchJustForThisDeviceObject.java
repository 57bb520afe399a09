package pt.fraunhofer.homesmartcompanion.couch.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines if the {@link pt.fraunhofer.homesmartcompanion.dto.ScCbLiteObject} is for just one device only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ScCouchJustForThisDeviceObject {

}
