// Stand-in for Meta Audience Network (an ad service, not served): the in-stream view's listener for an
// ad restored from saved state; it answers as the controller listener does.
package com.facebook.ads;

class InstreamVideoAdView$2 extends InstreamVideoAdView$1 {
    InstreamVideoAdView$2(InstreamVideoAdView owner) { super(owner); }
}
