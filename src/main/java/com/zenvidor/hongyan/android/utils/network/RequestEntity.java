/*
 * Collects text fields and files in the order they are added and writes them as a
 * multipart/form-data body. The header from getContentType and the body from writeTo must come
 * from the same instance, since both use the boundary fixed when it was built. Files are opened
 * only inside writeTo, so their content is read when the body is written, not when they are added.
 */
package com.zenvidor.hongyan.android.utils.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart/form-data request body of text fields and files, in the order they were added.
 */
public class RequestEntity {

    /** The Content-Type header value of the body. */
    public static class ContentType {
        private final String value;

        ContentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private static class Part {
        final String name;
        final String value;
        final File file;
        final boolean image;

        Part(String name, String value, File file, boolean image) {
            this.name = name;
            this.value = value;
            this.file = file;
            this.image = image;
        }
    }

    /**
     * A random UUID with its dashes removed adds 32 hex characters, which keeps the boundary from
     * matching text inside the parts.
     */
    private final String boundary = "----hongyan" + UUID.randomUUID().toString().replace("-", "");
    private final List<Part> parts = new ArrayList<>();

    public void addParam(String name, String value) {
        // A null value is sent as an empty field.
        parts.add(new Part(name, value == null ? "" : value, null, false));
    }

    /** image sends the file as image/jpeg, else as application/octet-stream. */
    public void addFile(String name, File file, boolean image) {
        parts.add(new Part(name, null, file, image));
    }

    public ContentType getContentType() {
        return new ContentType("multipart/form-data; boundary=" + boundary);
    }

    public void writeTo(OutputStream out) throws IOException {
        for (Part part : parts) {
            StringBuilder head = new StringBuilder();
            // Each part opens with "--" and the boundary; for addParam("a", "1") the output is
            // that line, the name="a" disposition, the text/plain type, a blank line, then "1" and
            // the CRLF written after the part.
            head.append("--").append(boundary).append("\r\n");
            if (part.file == null) {
                head.append("Content-Disposition: form-data; name=\"").append(part.name).append("\"\r\n");
                head.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                out.write(part.value.getBytes(StandardCharsets.UTF_8));
            } else {
                head.append("Content-Disposition: form-data; name=\"").append(part.name)
                        .append("\"; filename=\"").append(part.file.getName()).append("\"\r\n");
                head.append("Content-Type: ").append(part.image ? "image/jpeg" : "application/octet-stream")
                        .append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                // A missing or unreadable file throws IOException out of writeTo after the earlier
                // parts have already been written.
                try (InputStream in = new FileInputStream(part.file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The boundary followed by "--" closes the body; it is written even when no parts were
        // added.
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
