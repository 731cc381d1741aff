// Stand-in for Firebase Storage's FirebaseStorage: the bucket is the folder named by the system
// property firebase.storage.dir (object path = path under that folder; without the property
// every object is missing). Download URLs point at a small HTTP server on 127.0.0.1, started on
// first use, that answers GET /<object path> with the file (200) or 404.
package com.google.firebase.storage;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseStorage {

    /** System property naming the folder that holds the bucket's objects. */
    static final String DIR_PROPERTY = "firebase.storage.dir";

    private static FirebaseStorage sInstance;
    /** The loopback server; it keeps no state, so it outlives resets of sInstance. */
    private static ServerSocket sServer;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseStorage();
        }
        return sInstance;
    }

    /** "gs://bucket" gives the bucket's root; a path after the bucket gives that object. */
    public StorageReference getReferenceFromUrl(String url) {
        if (url == null || !url.startsWith("gs://")) {
            throw new IllegalArgumentException("Expected a gs:// URL, not " + url);
        }
        String rest = url.substring("gs://".length());
        int slash = rest.indexOf('/');
        return slash < 0 ? new StorageReference(rest, "")
                : new StorageReference(rest.substring(0, slash), rest.substring(slash + 1));
    }

    /** The path's parts joined by single slashes, without a leading or trailing slash. */
    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(part);
        }
        return out.toString();
    }

    /** The file holding the object, or null when it is missing (or outside the folder). */
    static File objectFile(String path) throws IOException {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null || path.isEmpty()) return null;
        File base = new File(dir).getCanonicalFile();
        File file = new File(base, path).getCanonicalFile();
        boolean inside = file.getPath().startsWith(base.getPath() + File.separator);
        return inside && file.isFile() ? file : null;
    }

    static void runInBackground(Runnable work) {
        Thread thread = new Thread(work, "firebase-storage-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    static synchronized int serverPort() throws IOException {
        if (sServer == null) {
            final ServerSocket server =
                    new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        final Socket client;
                        try {
                            client = server.accept();
                        } catch (IOException e) {
                            return;
                        }
                        runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                answer(client);
                            }
                        });
                    }
                }
            });
            sServer = server;
        }
        return sServer.getLocalPort();
    }

    private static void answer(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String[] request = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) {
                // Skip the headers.
            }
            OutputStream out = client.getOutputStream();
            if (request.length < 2 || !"GET".equals(request[0])) {
                respond(out, "405 Method Not Allowed", new byte[0]);
                return;
            }
            String path;
            try {
                path = new URI(request[1]).getPath();
            } catch (URISyntaxException e) {
                path = null;
            }
            File object = path == null ? null : objectFile(normalize(path));
            if (object == null) {
                respond(out, "404 Not Found", "Not Found".getBytes(StandardCharsets.US_ASCII));
            } else {
                respond(out, "200 OK", Files.readAllBytes(object.toPath()));
            }
        } catch (IOException e) {
            // The client went away; nothing to answer.
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
                // Closing anyway.
            }
        }
    }

    /** One line without its line end; empty at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void respond(OutputStream out, String status, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
