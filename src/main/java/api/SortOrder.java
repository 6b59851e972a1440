package api;

/**
 * Sort choices with ten-digit code strings; None carries "0" instead.
 */
public enum SortOrder {
    Alphabetic("0001060502"),
    Newest("0001060501"),
    None("0");
    
    public final String code;

    SortOrder(String code) {
        this.code = code;
    }
}
