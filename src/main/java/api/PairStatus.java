/*
 * Each constant carries a fixed server code in its final code field, set once by the constructor.
 */
package api;

/**
 * How two users stand with each other, as the server's pair-status codes say it. Value 1 is the
 * first constant; the code strings are fixed values.
 */
public enum PairStatus {
    None("0001080101"),
    Liked("0001080102"),
    Matched("0001080103");

    public final String code;

    PairStatus(String code) {
        this.code = code;
    }
}
