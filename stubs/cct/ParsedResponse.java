/* Stand-in for datatransport CCT's LogResponse, under the name the merged library code uses (not served here): when the backend wants the next request. */
package cct;

public final class ParsedResponse {
    public final long nextRequestMillis;

    public ParsedResponse(long nextRequestMillis) {
        this.nextRequestMillis = nextRequestMillis;
    }
}
