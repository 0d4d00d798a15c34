/*
 * Static helpers; createClassLoader builds a DelegateLastClassLoader that searches path before
 * delegating to main.
 */
package unnamed;

import dalvik.system.DelegateLastClassLoader;

public abstract class ClassLoaderUtils {

    public static DelegateLastClassLoader createClassLoader(ClassLoader main, String path){
        return new DelegateLastClassLoader(path, main);
    }

    public static void noop() {
    }

}
