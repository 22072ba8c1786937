// Stand-in for the ad SDK's (cymevia) server request kinds.
package com.cymevia.sdk.server;

public enum APIRequestType { INIT_SDK, LOAD_WATERFALL }
