/*
 * Marker annotation for types, retained at runtime so it can be found by reflection; it declares
 * no elements.
 */
package pt.fraunhofer.homesmartcompanion.couch.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention (RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CouchDocument {
}
