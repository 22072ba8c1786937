/*
 * Defines an exception that carries a numeric code beside its message. Public and internal
 * constants hold the codes, and an internal enum pairs each listed condition with a fixed message
 * and one of those codes.
 */
package com.cymevia.sdk

class KPError(val code: Int, override val message: String) : Exception(message) {
    companion object {
        const val GENERAL_ERROR = 100
        const val NETWORK_ERROR = 101
        const val LOAD_ERROR = 10400
        const val LOAD_FAILED_BAD_RESPONSE = 10403
        const val LOAD_FAILED_WEB_VIEW_INIT = 10405
        const val BID_WIN_NOT_CONFIRMED = 10415
        const val BID_CLOSED = 10417
        const val BID_EXPIRED = 10416
        const val INSTANCE_ALREADY_LOADING = 10415
        const val NO_FILL = 10404
        const val SHOW_ERROR = 10500
        internal const val NEWER_LOAD_REQUEST = 10414
        internal const val SDK_INIT_ERROR_CODE = 1000
        internal const val SDK_INIT_PARSING_ERROR_CODE = 1001
    }

    /**
     * Builds the exception from an enum entry, so noOffer yields code 10404 with the message "No
     * offers".
     */
    internal constructor(errorType: Type) : this(errorType.code, errorType.message)

    /**
     * Prints both parts, for example "code::10500 message::Show failed" for showFailed.
     */
    override fun toString(): String {
        return "code::$code message::$message"
    }

    /**
     * Entries reuse the companion constants, so enum-built errors and direct constructor calls
     * report the same numbers.
     */
    internal enum class Type(var message: String, var code: Int) {
        general("General error", GENERAL_ERROR),
        network("Network error", NETWORK_ERROR),
        loadFailed("Load failed", LOAD_ERROR),
        loadFailedBadResponse("Load failed", LOAD_FAILED_BAD_RESPONSE),
        loadFailedWebViewInit("Failed to init WebView", LOAD_FAILED_WEB_VIEW_INIT),
        noOffer("No offers", NO_FILL),
        showFailed("Show failed", SHOW_ERROR),
        newerLoadRequest("A newer load request is processed", NEWER_LOAD_REQUEST),
        instanceAlreadyLoading("Instance already loading", INSTANCE_ALREADY_LOADING),
    }
}
