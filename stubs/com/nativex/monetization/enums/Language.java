// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the languages of its texts.
package com.nativex.monetization.enums;

public enum Language { ENGLISH }
