/*
 * Holds the SDK version constant and mutable extension fields defaulting to "none".
 */
package net.dorlebex.sdk

internal object DorlebexConstantDef {
    internal const val SDK_VERSION: String = "10.1.9"
    internal const val OM_PARTNER_NAME = "kidoznet"
    var EXTENSION_TYPE: String = "none"
    var EXTENSION_VERSION: String = "none"
}
