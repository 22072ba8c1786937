/*
 * Creates objects by class name through reflection, runs tasks on an activity's UI thread with
 * their exceptions caught and logged, and formats log lines written under the Unity tag.
 * GetInstanceOf resolves the class, builds parameter types from the arguments, asks
 * FindConstructor for a matching public constructor and invokes it. Each failure along the way is
 * logged and becomes a null result instead of an exception. The log methods all write through
 * HLOutput, putting an optional caller prefix inside a fixed advertisement prefix.
 */
package hardlight.hladvertisement;

import android.app.Activity;

import hardlight.hlcore.CoreUtilities;
import hardlight.hlcore.HLOutput;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Utility class with logging into Unity.
 */
public final class AdvertisementUtility
{
    // Unity related things
    /**
     * To show logs into Unity editor console
     */
    private static final String LogUnityTag = "Unity";
    /**
     * Log format for Unity editor console
     */
    private static final String LogPrefixFormat = "[Advertisement] [Native] %s %s";
    /**
     * Log format for a general log
     */
    private static final String InternalLogPrefixFormat = "[Advertisement] [Native] %s";

    /**
     * @return A new instance of a class based on its name.
     */
    public static Object GetInstanceOf(String nameOfClass, Object... args)
    {
        // Each stage leaves its variable null on failure, and the null check after it returns
        // early, so one failure message is logged per call.
        Class classObject = null;
        try
        {
            classObject = Class.forName(nameOfClass);
        }
        catch (ClassNotFoundException exception)
        {
            AdvertisementUtility.LogError(String.format("Class name %s doesn't exist.", nameOfClass));
            exception.printStackTrace();
        }
        if(classObject == null)
        {
            return null;
        }

        Constructor constructor = null;
        try
        {
            // Parameter types come from the runtime classes of the arguments, so a constructor
            // declared with a primitive parameter is not found.
            Class[] params = new Class[args.length];
            int i = 0;
            for(Object arg : args)
            {
                params[i++] = arg.getClass();
            }
            // Only public constructors are found; with no arguments this looks up the
            // public no-argument one.
            constructor = FindConstructor(classObject, params);

        }
        catch (NoSuchMethodException exception)
        {
            AdvertisementUtility.LogError(String.format("Class with name %s doesn't have a default constructor.", nameOfClass));
            exception.printStackTrace();
        }
        catch (SecurityException exception)
        {
            AdvertisementUtility.LogError(String.format("Class with name %s can't get the default constructor because of a security violation.", nameOfClass));
            exception.printStackTrace();
        }
        if(constructor == null)
        {
            return null;
        }
        Object instance = null;
        try
        {
            // The varargs array is passed straight through as the constructor's arguments, in the
            // same order used to build params. An exception thrown inside the constructor arrives
            // wrapped as InvocationTargetException.
            instance = constructor.newInstance(args);
        }
        catch (IllegalAccessException exception)
        {
            AdvertisementUtility.LogError(String.format("Class with name %s can't create an instance with its constructor because we don't have access to it.", nameOfClass));
            exception.printStackTrace();
        }
        catch (IllegalArgumentException exception)
        {
            AdvertisementUtility.LogError(String.format("Class with name %s can't create an instance with its constructor because we passed an illegal or inappropriate argument.", nameOfClass));
            exception.printStackTrace();
        }
        catch (InstantiationException exception)
        {
            AdvertisementUtility.LogError(String.format("Class with name %s can't create an instance with its default constructor because it cannot be instantiated.", nameOfClass));
            exception.printStackTrace();
        }
        catch (InvocationTargetException exception)
        {
            AdvertisementUtility.LogError(String.format("Class with name %s can't create an instance with its default constructor because it can't invoke the constructor.", nameOfClass));
            exception.printStackTrace();
        }
        return instance;
    }

    /**
     * Returns the public constructor that takes exactly the given types, or else the first one
     * whose parameters are supertypes or interfaces of them.
     */
    private static Constructor FindConstructor(Class classObject, Class[] params) throws NoSuchMethodException
    {
        try
        {
            // The exact match is tried first. For arguments (String, Integer), only a public
            // constructor declared with exactly (String, Integer) is found here.
            return classObject.getConstructor(params);
        }
        catch (NoSuchMethodException exception)
        {
            // The fallback walks the public constructors in the order reflection returns them and
            // takes the first one whose every parameter type accepts the argument type. For a
            // String argument, a constructor declared with CharSequence or Object qualifies.
            for(Constructor constructor : classObject.getConstructors())
            {
                Class[] declared = constructor.getParameterTypes();
                boolean accepts = declared.length == params.length;
                for(int i = 0; accepts && i < declared.length; i++)
                {
                    accepts = declared[i].isAssignableFrom(params[i]);
                }
                if(accepts)
                {
                    return constructor;
                }
            }
            // Rethrows the original lookup failure when nothing fits, so GetInstanceOf logs it as
            // a missing constructor.
            throw exception;
        }
    }

    /**
     * Posts the runnable to the activity's UI thread and returns without waiting. Exceptions
     * thrown by the task are caught there and logged, with logPrefix when it is non-empty, so they
     * do not propagate out of the UI-thread callback.
     */
    public static void RunSafelyOnUiThread(final String logPrefix, Activity activity, final Runnable runnable)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    runnable.run();
                }
                catch (Exception exception)
                {
                    String message = String.format("Exception running task on UI thread: %s", exception);
                    if(CoreUtilities.IsNullOrEmpty(logPrefix))
                    {
                        AdvertisementUtility.LogError(message);
                    }
                    else
                    {
                        AdvertisementUtility.LogError(logPrefix, message);
                    }
                }
            }
        });
    }

    public static void RunSafelyOnUiThread(Activity activity, final Runnable runnable)
    {
        // A null prefix makes the wrapper use the single-argument LogError, which adds only the
        // fixed advertisement prefix.
        RunSafelyOnUiThread(null, activity, runnable);
    }

    public static void Log(String prefix, String message)
    {
        // The caller's prefix and message fill the two slots of LogPrefixFormat. For example,
        // prefix [MoPub] and message Done give [Advertisement] [Native] [MoPub] Done.
        HLOutput.Log(LogUnityTag, String.format(LogPrefixFormat, prefix, message));
    }

    public static void LogWarning(String prefix, String message)
    {
        HLOutput.LogWarning(LogUnityTag, String.format(LogPrefixFormat, prefix, message));
    }

    public static void LogError(String message)
    {
        // Without a caller prefix, only the message slot is filled.
        HLOutput.LogError(LogUnityTag, String.format(InternalLogPrefixFormat, message));
    }

    public static void LogError(String prefix, String message)
    {
        HLOutput.LogError(LogUnityTag, String.format(LogPrefixFormat, prefix, message));
    }
}
