// Stand-in for the bundled legacy Facebook SDK: a failure of the sign-in dialog.
package com.calvotor.sdk.lib.fb;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
