/*
 * Builds the opening Style tag carrying the given id.
 */
package pt.fraunhofer.guide_me.location.logger;

class StyleXml {

    public static String styleOpenTag(String id) {
        return "<Style id=\"" + id + "\">";
    }

}
