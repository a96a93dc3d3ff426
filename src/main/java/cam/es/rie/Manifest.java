/*
 * Holds a nested constant for one permission name string.
 */
package cam.es.rie;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.zappstudio.rie.permission.C2D_MESSAGE";
    }

}
