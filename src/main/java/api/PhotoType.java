package api;

/**
 * Photo kinds with code strings; None carries a single "0".
 */
public enum PhotoType {
    None("0"),
    Profile("0001070201"),
    DraviTia("0001070202");
    
    public final String code;

    PhotoType(String code) {
        this.code = code;
    }
}
