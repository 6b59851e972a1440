package app.events;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.google.android.datatransport.Transformer;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;
import android.util.Log;

import app.callbacks.ProtoEncoderDoNotUse;
import com.google.firebase.encoders.proto.ProtobufEncoder;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.FilesPayload;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.Execution;
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DataConverters implements SQLiteEventStore.Function,
        LibraryVersionComponent.VersionExtractor,
        CrashlyticsReportJsonTransform.ObjectParser,
        Transformer,
        Consumer,
        Function,
        Predicate {
    public static final DataConverters CURSOR_ID = new DataConverters(0);
    public static final DataConverters BLOB_CONCAT = new DataConverters(1);
    public static final DataConverters TARGET_SDK = new DataConverters(2);
    public static final DataConverters FILE_READER = new DataConverters(3);
    public static final DataConverters BINARY_IMAGE_READER = new DataConverters(4);
    public static final DataConverters ENCODE_BYTES = new DataConverters(5);
    public static final DataConverters ERROR_LOG = new DataConverters(6);
    public static final DataConverters PARSE_TEXT = new DataConverters(7);
    public static final DataConverters FLAG_CHECK = new DataConverters(8);
    // selects which of the merged callbacks this instance performs
    public final int mode;

    public DataConverters(int mode) {
        this.mode = mode;
    }

    @Override
    public Object apply(Object value) {
        switch (this.mode) {
            case 0:
                Cursor cursor = (Cursor) value;
                return cursor.moveToNext() ? cursor.getLong(0) : 0L;
            case 1:
                Cursor blobCursor = (Cursor) value;
                List<byte[]> list = new ArrayList<>();
                int totalLength = 0;
                for (boolean moveNext = blobCursor.moveToNext(); moveNext; moveNext = blobCursor.moveToNext()) {
                    byte[] blob = blobCursor.getBlob(0);
                    list.add(blob);
                    totalLength += blob.length;
                }
                byte[] bytes = new byte[totalLength];
                int offset = 0;
                for (int index = 0; index < list.size(); index++) {
                    byte[] source = list.get(index);
                    System.arraycopy(source, 0, bytes, offset, source.length);
                    offset += source.length;
                }
                return bytes;
            case 5:
                ClientMetrics metrics = (ClientMetrics) value;
                Objects.requireNonNull(metrics);
                ProtobufEncoder encoder = ProtoEncoderDoNotUse.ENCODER;
                Objects.requireNonNull(encoder);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    encoder.encode(metrics, byteArrayOutputStream);
                } catch (IOException exception) {
                    // whatever was written before the failure is still returned
                }
                return byteArrayOutputStream.toByteArray();
            default:
                String frameText = (String) value;
                if (frameText == null || frameText.trim().isEmpty()) {
                    return new StompMessage("UNKNOWN", null, frameText);
                } else {
                    // first line, then header lines, then a blank line and the body
                    Scanner scanner = new Scanner(new StringReader(frameText));
                    scanner.useDelimiter("\\n");
                    String command = scanner.next();
                    List<StompHeader> headers = new ArrayList<>();
                    for (Pattern headerPattern = StompMessage.PATTERN_HEADER; scanner.hasNext(headerPattern); headerPattern = StompMessage.PATTERN_HEADER) {
                        Matcher matcher = headerPattern.matcher(scanner.next());
                        matcher.find();
                        headers.add(new StompHeader(matcher.group(1), matcher.group(2)));
                    }
                    scanner.skip(Pattern.compile("\n\n"));
                    scanner.useDelimiter("\u0000");
                    String payload = scanner.hasNext() ? scanner.next() : null;
                    return new StompMessage(command, headers, payload);
                }
        }
    }

    @Override
    public String extract(Object context) {
        ApplicationInfo applicationInfo = ((Context) context).getApplicationInfo();
        return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
    }

    @Override
    public void accept(Object error) {
        Throwable throwable = (Throwable) error;
        Log.d("ATLAST", throwable.toString());
    }

    @Override
    public Object parse(JsonReader reader) throws IOException {
        switch (this.mode) {
            case 3:
                FilesPayload.File.Builder fileBuilder = new FilesPayload.File.Builder();
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    Objects.requireNonNull(key);
                    if (!key.equals("filename")) {
                        if (key.equals("contents")) {
                            String nextString = reader.nextString();
                            byte[] data = Base64.decode(nextString, 2);
                            fileBuilder.setContents(data);
                        } else {
                            reader.skipValue();
                        }
                    } else {
                        String filename = reader.nextString();
                        fileBuilder.setFilename(filename);
                    }
                }
                reader.endObject();
                return fileBuilder.build();
            default:
                Execution.BinaryImage.Builder attachmentBuilder = new Execution.BinaryImage.Builder();
                reader.beginObject();
                while (reader.hasNext()) {
                    String field = reader.nextName();
                    Objects.requireNonNull(field);
                    switch (field) {
                        case "size":
                            attachmentBuilder.size = reader.nextLong();
                            break;
                        case "uuid":
                            String uuid = reader.nextString();
                            byte[] bytes = Base64.decode(uuid, 2);
                            attachmentBuilder.uuid = new String(bytes, CrashlyticsReport.UTF_8);
                            break;
                        case "baseAddress":
                            attachmentBuilder.baseAddress = reader.nextLong();
                            break;
                        case "name":
                            String name = reader.nextString();
                            Objects.requireNonNull(name, "Null name");
                            attachmentBuilder.name = name;
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
                return attachmentBuilder.build();
        }
    }

    @Override
    public boolean test(Object value) {
        final Boolean flag = (Boolean) value;
        return flag;
    }
}
