/* Stand-in for Firebase encoders' EncodingException, under the name the merged library code uses (not served here). */
package encoding;

public class EncodingException extends Exception {
    public EncodingException(String message) {
        super(message);
    }
}
