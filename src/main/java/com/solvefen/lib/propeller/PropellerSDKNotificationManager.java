/*
 * Stores the enabled notification types as bit flags in one persisted int mask. setEnabled loads
 * the mask, sets or clears the bits of each requested type, and stores it. Only after a successful
 * store does it tell the optional listener about each affected type. isEnabled tests one type's
 * bits against the stored mask.
 */
package com.solvefen.lib.propeller;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Manages app's notification settings.
 */
final class PropellerSDKNotificationManager {
    
    /* --- methods --- */

    public static boolean setEnabled(Context context, boolean enabled, PropellerSDKNotificationListener listener, PropellerSDKNotificationType... notificationTypes) {
        int mask;
        boolean result = false;
        if ((context == null) || (notificationTypes == null)) {
            return result;
        }

        mask = PropellerSDKStorage.loadEnabledNotificationsMask(context);

        // Passing ALL applies its bits and stops the loop, so types listed after it are ignored;
        // NONE, null and repeated types are skipped.
        boolean allTypesSet = false;
        Set<PropellerSDKNotificationType> processedNotificationTypes = new HashSet<PropellerSDKNotificationType>();
        for (PropellerSDKNotificationType notificationType : notificationTypes) {
            if (notificationType == null) {
                continue;
            } else if (processedNotificationTypes.contains(notificationType)) {
                continue;
            }
            switch (notificationType) {
                case NONE:
                    continue;
                case ALL:
                    allTypesSet = true;
                    break;
                default:
                    break;
            }
            if (enabled) {
                // OR adds the type's bits, and AND with the complement removes only those bits,
                // leaving other types' bits as they were.
                mask |= notificationType.value();
            } else {
                mask &= ~notificationType.value();
            }

            if (allTypesSet) {
                break;
            }
            processedNotificationTypes.add(notificationType);
        }

        // The mask is stored even when no usable type was given; a failed store returns false and
        // makes no listener calls.
        if (PropellerSDKStorage.storeEnabledNotificationsMask(context, mask)) {
            if (listener == null) {
                return true;
            }
            
            PropellerSDKNotificationType[] typesSetOrCleared;
            if (allTypesSet) {
                // For ALL the listener hears about every concrete type, not only those that
                // changed; NONE and ALL themselves are filtered out below.
                typesSetOrCleared = PropellerSDKNotificationType.values();
            } else {
                int numTypes = processedNotificationTypes.size();
                typesSetOrCleared = new PropellerSDKNotificationType[numTypes];
                // The set is a HashSet, so callback order need not follow the argument order.
                processedNotificationTypes.toArray(typesSetOrCleared);
            }

            for (PropellerSDKNotificationType notificationType : typesSetOrCleared) {
                switch (notificationType) {
                    case NONE:
                    case ALL:
                        continue;
                    default:
                        break;
                }
                if (enabled) {
                    listener.sdkOnNotificationEnabled(context, notificationType);
                } else {
                    listener.sdkOnNotificationDisabled(context, notificationType);
                }
            }

            result = true;
        }

        return result;
    }

    public static boolean isEnabled(Context context, PropellerSDKNotificationType notificationType) {
        // if null context, do nothing
        // if null type set, do nothing
        if ((context == null) || (notificationType == null)) {
            return false;
        }
        
        int mask = PropellerSDKStorage.loadEnabledNotificationsMask(context);
        // True when any bit of the type's value is set in the mask.
        return ((mask & notificationType.value()) != 0);
    }

}
