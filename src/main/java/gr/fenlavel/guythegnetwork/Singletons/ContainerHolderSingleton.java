package gr.fenlavel.guythegnetwork.Singletons;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps the Tag Manager container holder once it has loaded, for the whole process.
 */
public class ContainerHolderSingleton {
    /**
     * Null until setContainerHolder is called, so callers of the getter must handle null.
     */
    private static ContainerHolder containerHolder;

    private ContainerHolderSingleton() {
    }

    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }
}
