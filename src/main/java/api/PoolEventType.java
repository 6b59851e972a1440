package api;

/**
 * Three pool event kinds, each with a ten-digit code string.
 */
public enum PoolEventType {
    Nice("0010010000"),
    Match("0010020000"),
    DraviTia("0010030000");
    
    public final String code;

    PoolEventType(String code) {
        this.code = code;
    }
}
