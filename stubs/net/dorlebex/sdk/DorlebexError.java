// Stand-in for the ad SDK's (dorlebex) error: a code and a message.
package net.dorlebex.sdk;

public class DorlebexError {
    private final int code;
    private final String message;

    public DorlebexError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }

    @Override public String toString() { return "code::" + code + " message::" + message; }
}
