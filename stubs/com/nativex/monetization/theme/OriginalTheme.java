// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the original theme (image buttons).
package com.nativex.monetization.theme;

public class OriginalTheme extends Theme {
}
