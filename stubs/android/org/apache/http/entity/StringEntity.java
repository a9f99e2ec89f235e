/* Stand-in for the device's own org.apache.http.entity.StringEntity (Android's legacy Apache HTTP).
 * On Android its (String, String) constructor throws UnsupportedEncodingException, which the SDK's
 * request classes catch; httpcore 4.4's class of the same name declares another exception there.
 * This one comes first on the classpath and sends the text in the charset it is given. */
package org.apache.http.entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class StringEntity extends AbstractHttpEntity {

    private final byte[] content;

    public StringEntity(String s, String charset) throws UnsupportedEncodingException {
        // A null charset throws here, where Android's class falls back to ISO-8859-1.
        content = s.getBytes(charset);
        setContentType("text/plain; charset=" + charset);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        return content.length;
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(content);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
