// Stand-in for the Firebase Realtime Database error (not served): a code and a message.
package p2;

public final class a_2 {

    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int h() {
        return code;
    }

    public String g() {
        return message;
    }
}
