/*
 * Stand-in for Android's legacy AndroidHttpClient, which the Android SDK no longer ships and no
 * registry serves: only getUngzippedContent, which the SDK calls.
 */
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class AndroidHttpClient {
    private AndroidHttpClient() {
    }

    /**
     * The entity's content, unzipped when its Content-Encoding is gzip; null for no content.
     */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream content = entity.getContent();
        if (content == null) {
            return null;
        }
        Header encoding = entity.getContentEncoding();
        if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
            return new GZIPInputStream(content);
        }
        return content;
    }
}
