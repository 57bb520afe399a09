package pt.fraunhofer.homesmartcompanion.couch.pojo.subscription;

import o.gf;
import o.gh;

public class FlavorSettings {

    /**
     * One shared instance, built when this class is first loaded.
     */
    public static final gf CONFIGS = new gh();

}
