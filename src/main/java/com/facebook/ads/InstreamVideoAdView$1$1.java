/*
 * Long-click listener that reaches its InstreamVideoAdView through the enclosing listener and
 * consumes the press only when both accessors return non-null objects.
 */
package com.facebook.ads;

import android.view.View;

class InstreamVideoAdView$1$1 implements View.OnLongClickListener {
   /**
    * Its this$0 supplies the InstreamVideoAdView instance.
    */
   final InstreamVideoAdView$1 parent;

   InstreamVideoAdView$1$1(InstreamVideoAdView$1 outerListener) {
      this.parent = outerListener;
   }

   // Sizes the drawable to the view and flips its state on a long press.
   @Override
   public boolean onLongClick(View view) {
      // Returning false leaves the long press unconsumed, so Android can pass it to other
      // handlers.
      if (InstreamVideoAdView.access$7800(this.parent.this$0) == null) {
         return false;
      } else if (InstreamVideoAdView.access$8100(this.parent.this$0) == null) {
         return false;
      } else {
         InstreamVideoAdView.access$8100(this.parent.this$0).setBounds(0, 0, InstreamVideoAdView.access$7800(this.parent.this$0).getWidth(), InstreamVideoAdView.access$7800(this.parent.this$0).getHeight());
         // XOR with true negates a(), so false becomes true.
         InstreamVideoAdView.access$8100(this.parent.this$0).a(InstreamVideoAdView.access$8100(this.parent.this$0).a() ^ true);
         return true;
      }
   }
}
