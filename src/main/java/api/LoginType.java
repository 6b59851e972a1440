package api;

/**
 * Sign-in methods, each carrying a fixed ten-digit code string.
 */
public enum LoginType {
    Email("0000000101"),
    Facebook("0000000102"),
    Apple("0000000107");
    
    public final String code;

    LoginType(String code) {
        this.code = code;
    }
}
