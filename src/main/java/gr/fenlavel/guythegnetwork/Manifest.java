/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package gr.fenlavel.guythegnetwork;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="gr.fenlavel.guythegnetwork.permission.C2D_MESSAGE";
    }
}
