/*
 * Builds view-model instances. Classes assignable to ApplicationModel get an Application through
 * their public one-Application constructor, and other classes are built by
 * ModelFactories.newInstance. The Application comes from the constructor field when it is set,
 * otherwise from the extras map under APPLICATION_KEY. createWithApplication does the reflective
 * construction, reporting each reflection failure through Http2Errors.raise and returning null.
 */
package unnamed;

import android.app.Application;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates view models; models of type {@link ApplicationModel} receive the {@link Application}.
 */

public final class AndroidViewModelFactory extends ClassViewModelFactory {

    public static final ExtrasKey APPLICATION_KEY = new ExtrasKey(13);
    public static AndroidViewModelFactory instance;
    public final Application application;

    public AndroidViewModelFactory(Application application){
        this.application = application;
    }

    @Override
    public final ProtoBaseClass create2(Class modelClass, ModelExtras extras) {
        // When the factory holds its own Application the extras are ignored, so a factory built
        // with one behaves the same through create2 and createClass.
        if (application != null) {
            return createClass(modelClass);
        } else {
            Application applicationValue = (Application)
                    extras.map.get(APPLICATION_KEY) ;

            if (applicationValue != null) {
                return createWithApplication(modelClass, applicationValue);
            } else {
                // Without any Application only ApplicationModel classes fail; plain classes are
                // still built, so extras lacking the key are accepted for them.
                if (ApplicationModel.class.isAssignableFrom(modelClass)) {
                    Log2.fail(
                            "CreationExtras must have an application by `APPLICATION_KEY`"
                    );
                    return null;
                }
                return ModelFactories.newInstance(modelClass);
            }
        }
    }

    @Override
    public final ProtoBaseClass createClass(Class modelClass) {
        Application app = application;
        if (app != null) {
            return createWithApplication(modelClass, app);
        }
        // Reached when the factory was built with a null Application; the null return follows the
        // failure call.
        StateErrors.fail("AndroidViewModelFactory constructed with empty constructor works only with create(modelClass: Class<T>, extras: CreationExtras).");
        return null;

    }

    public final ProtoBaseClass createWithApplication(Class modelClass, Application application) {
        if (ApplicationModel.class.isAssignableFrom(modelClass)) {
            try {
                // getConstructor finds only a public constructor taking exactly one Application;
                // any other signature lands in the NoSuchMethodException branch.
                Constructor constructor =
                        modelClass.getConstructor(Application.class);
                return (ProtoBaseClass) constructor.newInstance(application);
            } catch (NoSuchMethodException e) {
                Http2Errors.raise("Cannot create an instance of ", modelClass, e);
                return null;
            } catch (IllegalAccessException e) {
                Http2Errors.raise("Cannot create an instance of ", modelClass, e);
                return null;
            } catch (InstantiationException e) {
                Http2Errors.raise("Cannot create an instance of ", modelClass, e);
                return null;
            } catch (InvocationTargetException e) {
                Http2Errors.raise("Cannot create an instance of ", modelClass, e);
                return null;
            }
        }
        return ModelFactories.newInstance(modelClass);
    }
}
