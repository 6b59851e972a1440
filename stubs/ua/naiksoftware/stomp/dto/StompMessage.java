/*
 * Stand-in for the STOMP client library (not served): a STOMP frame, written as the protocol
 * lays it out (command line, header lines, blank line, body, NUL) and read back the same way.
 */
package ua.naiksoftware.stomp.dto;

import java.util.ArrayList;
import java.util.List;

public class StompMessage {
    private final String stompCommand;
    private final List<StompHeader> stompHeaders;
    private final String payload;

    public StompMessage(String stompCommand, List<StompHeader> stompHeaders, String payload) {
        this.stompCommand = stompCommand;
        this.stompHeaders = stompHeaders == null ? new ArrayList<>() : stompHeaders;
        this.payload = payload;
    }

    public String getStompCommand() {
        return stompCommand;
    }

    public List<StompHeader> getStompHeaders() {
        return stompHeaders;
    }

    public String getPayload() {
        return payload;
    }

    public String findHeader(String key) {
        for (StompHeader header : stompHeaders) {
            if (header.getKey().equals(key)) {
                return header.getValue();
            }
        }
        return null;
    }

    public String compile() {
        StringBuilder frame = new StringBuilder(stompCommand).append('\n');
        for (StompHeader header : stompHeaders) {
            frame.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        frame.append('\n');
        if (payload != null) {
            frame.append(payload);
        }
        return frame.append('\u0000').toString();
    }

    public static StompMessage from(String data) {
        if (data == null || data.trim().isEmpty()) {
            return new StompMessage("UNKNOWN", null, data);
        }
        String text = data.endsWith("\u0000") ? data.substring(0, data.length() - 1) : data;
        int bodyStart = text.indexOf("\n\n");
        String head = bodyStart < 0 ? text : text.substring(0, bodyStart);
        String body = bodyStart < 0 ? null : text.substring(bodyStart + 2);
        String[] lines = head.split("\n");
        List<StompHeader> headers = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.add(new StompHeader(lines[i].substring(0, colon), lines[i].substring(colon + 1)));
            }
        }
        return new StompMessage(lines[0].trim(), headers, body);
    }
}
