/*
 * Shared helpers for the ad provider code: building provider classes by name through reflection,
 * layout parameters for an ad view, prefixed logging through HLOutput under the "Unity" tag, and
 * running work on the UI thread with exceptions caught and logged. Error logs pass through a
 * static, case-insensitive substring filter that FilterOutLogErrors fills. Until it runs, no error
 * is dropped. Plain logs and warnings are never filtered. GetInstanceOf uses FindConstructor to
 * pick a constructor, and it reports each failure it catches by logging and returning null.
 */
package com.valdelix.hladvertisement;

import android.app.Activity;
import android.widget.RelativeLayout;

import hardlight.hlcore.CoreUtilities;
import hardlight.hlcore.HLOutput;
import hardlight.hlcore.HLUnityCore;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public final class AdvertisementUtility
{
    private static final String LogUnityTag = "Unity";

    /**
     * Prefix for messages that have no provider name. LogPrefixFormat adds one more slot, so
     * provider "P" with text "ready" gives "[Advertisement] [Native] P ready".
     */
    private static final String InternalLogPrefixFormat = "[Advertisement] [Native] %s";
    private static final String LogPrefixFormat = InternalLogPrefixFormat + " %s";

    /**
     * Null until FilterOutLogErrors runs. Each entry is lower-cased and matched as a substring of
     * the lower-cased error text.
     */
    private static String[] LogErrorsToFilterOut;

    /**
     * String.split treats separator as a regular expression, so '.' or '|' must be escaped.
     * Splitting "timeout,no fill" on "," gives two filters, and an error reading "Request TIMEOUT"
     * is then dropped. An empty entry, such as the middle one in "a,,b", is contained in every
     * text, so it drops every filtered error.
     */
    public static void FilterOutLogErrors(final String separator, final String data)
    {
        if (LogErrorsToFilterOut != null)
        {
            // A second call is logged here, checked against the old filters, and the whole list is
            // still replaced below.
            LogError("Log errors to filter out are already set.");
        }
        LogErrorsToFilterOut = data.split(separator);
    }

    /**
     * Returns a new instance of className built by the public constructor whose parameter types
     * match the runtime classes of the arguments, exactly or else as supertypes, or null after
     * logging on any failure.
     */
    public static Object GetInstanceOf(final String className, final Object... arguments)
    {
        // Get the class.
        Class<?> moduleClass = null;
        try
        {
            moduleClass = Class.forName(className);
        }
        catch (final ClassNotFoundException e)
        {
            LogError(String.format("Class name %s doesn't exist.", className));
            e.printStackTrace();
        }
        // If Class.forName fails, moduleClass stays null, so the method returns here after the log
        // above.
        if (moduleClass == null)
        {
            return null;
        }

        // Get the class' constructor.
        Constructor<?> moduleConstructor = null;
        try
        {
            final Class<?>[] parameterTypes = new Class<?>[arguments.length];
            // A null argument throws NullPointerException here. A constructor that takes a
            // primitive will not be found.
            for (int i = 0, length = arguments.length; i < length; ++i)
            {
                parameterTypes[i] = arguments[i].getClass();
            }
            // FindConstructor throws NoSuchMethodException when no public constructor fits, and
            // the catch below logs it and leaves the constructor null.
            moduleConstructor = FindConstructor(moduleClass, parameterTypes);
        }
        catch (final NoSuchMethodException e)
        {
            LogError(String.format("Class with name %s doesn't have a default constructor.", className));
            e.printStackTrace();
        }
        catch (final SecurityException e)
        {
            LogError(String.format("Class with name %s can't get the default constructor because of a security violation.", className));
            e.printStackTrace();
        }
        if (moduleConstructor == null)
        {
            return null;
        }

        // Create an instance of the class and return its object.
        try
        {
            // The arguments array is passed on as the constructor's arguments. An exception thrown
            // inside the constructor arrives wrapped as InvocationTargetException.
            return moduleConstructor.newInstance(arguments);
        }
        catch (final IllegalAccessException e)
        {
            LogError(String.format("Class with name %s can't create an instance with its constructor because we don't have access to it.", className));
            e.printStackTrace();
        }
        catch (final IllegalArgumentException e)
        {
            LogError(String.format("Class with name %s can't create an instance with its constructor because we passed an illegal or inappropriate argument.", className));
            e.printStackTrace();
        }
        catch (final InstantiationException e)
        {
            LogError(String.format("Class with name %s can't create an instance with its default constructor because it cannot be instantiated.", className));
            e.printStackTrace();
        }
        catch (final InvocationTargetException e)
        {
            LogError(String.format("Class with name %s can't create an instance with its default constructor because it can't invoke the constructor.", className));
            e.printStackTrace();
        }

        // Return null if we didn't successfully create the object.
        return null;
    }

    /**
     * Returns the public constructor that takes exactly the given types, or else the first one
     * whose parameters are supertypes or interfaces of them.
     */
    private static Constructor<?> FindConstructor(final Class<?> moduleClass, final Class<?>[] parameterTypes) throws NoSuchMethodException
    {
        try
        {
            return moduleClass.getConstructor(parameterTypes);
        }
        catch (final NoSuchMethodException e)
        {
            // getConstructors lists only public constructors, in no fixed order, so when several
            // accept the types, which one is returned is not fixed. Example: the types {ArrayList}
            // fail the exact lookup, and a constructor taking List is accepted because
            // List.isAssignableFrom(ArrayList) is true.
            for (final Constructor<?> constructor : moduleClass.getConstructors())
            {
                final Class<?>[] declaredTypes = constructor.getParameterTypes();
                boolean accepts = declaredTypes.length == parameterTypes.length;
                for (int i = 0; accepts && i < declaredTypes.length; ++i)
                {
                    accepts = declaredTypes[i].isAssignableFrom(parameterTypes[i]);
                }
                if (accepts)
                {
                    return constructor;
                }
            }
            // Rethrowing the original exception lets GetInstanceOf log the missing constructor.
            throw e;
        }
    }

    /**
     * The view gets a fixed pixel size converted by HLUnityCore from the native-unit width and
     * height. It is pinned to the parent's top or bottom edge according to bottom, and centred
     * horizontally. The rules only take effect inside a RelativeLayout parent.
     */
    public static RelativeLayout.LayoutParams GetRelativeLayoutParams(final boolean bottom, final float widthInNativeUnits, final float heightInNativeUnits)
    {
        final int widthInPixels = HLUnityCore.Unity_GetPixelsFromNativeUnitDistance(widthInNativeUnits);
        final int heightInPixels = HLUnityCore.Unity_GetPixelsFromNativeUnitDistance(heightInNativeUnits);

        final RelativeLayout.LayoutParams adsViewLayoutParams = new RelativeLayout.LayoutParams(widthInPixels, heightInPixels);
        adsViewLayoutParams.addRule(bottom ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
        adsViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        return adsViewLayoutParams;
    }

    public static void Log(final String adProviderName, final String text)
    {
        HLOutput.Log(LogUnityTag, String.format(LogPrefixFormat, adProviderName, text));
    }

    /**
     * Uses the prefix without a provider name. The text is checked against the filters before
     * anything is written.
     */
    public static void LogError(final String text)
    {
        if (ShouldFilterOutLogError(text))
        {
            return;
        }

        HLOutput.LogError(LogUnityTag, String.format(InternalLogPrefixFormat, text));
    }

    public static void LogError(final String adProviderName, final String text)
    {
        if (ShouldFilterOutLogError(text))
        {
            return;
        }
        HLOutput.LogError(LogUnityTag, String.format(LogPrefixFormat, adProviderName, text));
    }

    /**
     * The log is dropped when text matches a filter, or when exception is non-null and both its
     * message and its localized message match. A null message never matches, so such an exception
     * alone never suppresses the log.
     */
    public static void LogError(final String adProviderName, final String text, final Throwable exception)
    {
        if (ShouldFilterOutLogError(text)
            || (exception != null
                && ShouldFilterOutLogError(exception.getMessage())
                && ShouldFilterOutLogError(exception.getLocalizedMessage())))
        {
            return;
        }
        HLOutput.LogError(LogUnityTag, String.format(LogPrefixFormat, adProviderName, text), exception);
    }

    public static void LogWarning(final String adProviderName, final String text)
    {
        HLOutput.LogWarning(LogUnityTag, String.format(LogPrefixFormat, adProviderName, text));
    }

    /**
     * With no provider name, an exception from the task is logged through the one-argument
     * LogError.
     */
    public static void RunSafelyOnUiThread(final Activity context, final Runnable runner)
    {
        RunSafelyOnUiThread(null, context, runner);
    }

    public static void RunSafelyOnUiThread(
            final String adProviderName,
            final Activity context,
            final Runnable runner)
    {
        // runOnUiThread runs the wrapper at once when called on the UI thread. Otherwise it posts
        // the wrapper and this method returns before it runs.
        context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    runner.run();
                }
                catch (final Exception e)
                {
                    // Only Exception subclasses are caught, so an Error still propagates on the UI
                    // thread. The message includes the exception's toString and still passes
                    // through the error filter.
                    final String message = String.format("Exception running task on UI thread: %s", e);
                    if (CoreUtilities.IsNullOrEmpty(adProviderName))
                    {
                        LogError(message);
                    }

                    else
                    {
                        LogError(adProviderName, message);
                    }
                }
            }
        });
    }

    /**
     * Returns false for null text or when no filters are set, so errors are logged by default.
     * Both sides are lower-cased with Locale.ROOT, so matching does not depend on the device
     * locale.
     */
    private static boolean ShouldFilterOutLogError(final String text)
    {
        if (text == null)
        {
            return false;
        }

        if (LogErrorsToFilterOut == null)
        {
            return false;
        }

        final String textLowered = text.toLowerCase(Locale.ROOT);
        for (final String filter : LogErrorsToFilterOut)
        {
            if (textLowered.contains(filter.toLowerCase(Locale.ROOT)))
            {
                return true;
            }
        }

        return false;
    }
}
