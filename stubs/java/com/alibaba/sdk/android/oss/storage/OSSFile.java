/* Stand-in for the file storage SDK (not rebuilt): an object of a bucket, stored by copying the
 * local file into the bucket's folder. The first upload starts an HTTP server on 127.0.0.1 that
 * serves the buckets; an object's URL is on it. Callbacks come on the main thread. */
package com.alibaba.sdk.android.oss.storage;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OSSFile {
    private static HttpServer server;

    private final OSSBucket bucket;
    private final File target;
    private final String objectKey;
    private String uploadFilePath;

    public OSSFile(OSSBucket bucket, String objectKey) {
        this.bucket = bucket;
        this.objectKey = objectKey;
        this.target = new File(bucket.dir, objectKey);
    }

    public void setUploadFilePath(String path, String contentType) {
        this.uploadFilePath = path;
    }

    /** The object's URL on the storage's server: bucket, then key, its characters encoded. */
    public String getResourceURL() {
        try {
            return new URI("http", null, "127.0.0.1", server.getAddress().getPort(), "/" + bucket.name + "/" + objectKey,
                    null, null).toASCIIString();
        } catch (Exception e) {
            throw new IllegalArgumentException(objectKey, e);
        }
    }

    /** Starts the server once; it answers a path with that file under the buckets' folder, or 404. */
    private static synchronized void serve() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(OSSBucket.root(), exchange.getRequestURI().getPath());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
        });
        server.start();
    }

    public void uploadInBackground(final SaveCallback callback) {
        try {
            serve();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    target.getParentFile().mkdirs();
                    final long size = new File(uploadFilePath).length();
                    Files.copy(new File(uploadFilePath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(objectKey, (int) size, (int) size);
                            callback.onSuccess(objectKey);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(objectKey, new OSSException(e.getMessage(), e));
                        }
                    });
                }
            }
        }).start();
    }
}
