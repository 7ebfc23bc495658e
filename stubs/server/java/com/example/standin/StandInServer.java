package com.example.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the two servers the app talks to: the mall's data server (BridgeGet.baseUrl,
 * http://app.mall.example/) and the indoor map server (http://203.0.113.10:8080/TDMAP/).
 * One socket on 127.0.0.1 serves both: the mall at "/" (iData/... and upload/...), the map
 * server under "/TDMAP/", read from the map data folder data/map/.
 *
 * A plain socket server rather than com.sun.net.httpserver: that one answers 400 to request
 * lines with raw UTF-8 (HttpURLConnection sends "isUse=未使用" unencoded), and the app's
 * parameters often arrive unencoded.
 *
 * Alone: java -cp target/standin com.example.standin.StandInServer [port] [data folder]
 * In tests: StandInServer s = StandInServer.start(0); s.baseUrl, s.mapUrl; s.stop().
 */
public final class StandInServer {
    /** Each request's method and target (path and query, as sent), in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The mall base address, "http://127.0.0.1:PORT/" (the form of BridgeGet.baseUrl). */
    public final String baseUrl;
    /** The map server base address, "http://127.0.0.1:PORT/TDMAP/". */
    public final String mapUrl;

    private final ServerSocket socket;
    private final Mall mall;
    private final File mapDir;
    private final Thread acceptor;

    private StandInServer(int port, File dataDir) throws IOException {
        mall = new Mall(dataDir);
        mapDir = new File(dataDir, "map");
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        baseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        mapUrl = baseUrl + "TDMAP/";
        acceptor = new Thread(this::acceptLoop, "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) with the data of stubs/server/data. */
    public static StandInServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("standin.data", "stubs/server/data")));
    }

    public static StandInServer start(int port, File dataDir) throws IOException {
        return new StandInServer(port, dataDir);
    }

    /** The SMS verification code the mall last sent to mobile (getcode, getResetCode) and not yet used, or null. */
    public String smsCode(String mobile) {
        return mall.smsCode(mobile);
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer s = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("mall server: " + s.baseUrl);
        System.out.println("map server:  " + s.mapUrl);
        s.acceptor.join();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                Thread t = new Thread(() -> serve(c), "standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    /** One request per connection; the reply says Connection: close. */
    private void serve(Socket c) {
        try (Socket s = c) {
            s.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String head = readHead(in);
            if (head == null || head.trim().isEmpty()) return;
            String[] lines = head.split("\r?\n");
            String line = lines[0].trim();
            int a = line.indexOf(' ');
            if (a < 0) return;
            String method = line.substring(0, a);
            String target = line.substring(a + 1).trim();
            int b = target.lastIndexOf(' ');
            if (b >= 0 && target.substring(b + 1).startsWith("HTTP/")) target = target.substring(0, b).trim();
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int k = lines[i].indexOf(':');
                if (k > 0) headers.put(lines[i].substring(0, k).trim().toLowerCase(Locale.ROOT), lines[i].substring(k + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, headers);
            requests.add(method + " " + target);
            Reply r;
            try {
                r = handle(method, target, headers, body);
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            String status = r.status == 200 ? "200 OK" : r.status == 404 ? "404 Not Found" : r.status + " Error";
            String h = "HTTP/1.1 " + status + "\r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length
                    + "\r\nConnection: close\r\n\r\n";
            out.write(h.getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equalsIgnoreCase(method)) out.write(r.body);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    /** The request line and headers, up to the blank line, read as UTF-8 (raw non-ASCII survives). */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c, n = 0;
        while ((c = in.read()) >= 0) {
            buf.write(c);
            if (c == '\n') {
                if (n == 0) break;
                n = 0;
            } else if (c != '\r') {
                n++;
            }
        }
        return buf.size() == 0 ? null : buf.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in).trim();
                int semi = size.indexOf(';');
                int len = Integer.parseInt(semi < 0 ? size : size.substring(0, semi), 16);
                if (len == 0) break;
                buf.write(in.readNBytes(len));
                readLine(in);
            }
            while (!readLine(in).isEmpty()) { /* trailers */ }
            return buf.toByteArray();
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len.trim()));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') if (c != '\r') buf.write(c);
        return buf.toString(StandardCharsets.ISO_8859_1);
    }

    private Reply handle(String method, String target, Map<String, String> headers, byte[] body) {
        int q = target.indexOf('?');
        String path = decode(q < 0 ? target : target.substring(0, q), false);
        path = path.replace('\\', '/').replaceAll("/{2,}", "/").toLowerCase(Locale.ROOT);
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        if (q >= 0) parseQuery(target.substring(q + 1), params);
        String type = headers.getOrDefault("content-type", "").toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) {
            parseMultipart(body, headers.get("content-type"), params, files);
        } else if (type.contains("x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        }
        if (path.startsWith("/tdmap/")) return mapReply(path.substring(7), params);
        if (path.startsWith("/upload/")) {
            byte[][] img = mall.image(path.substring(8));
            if (img == null) return new Reply(404, "text/plain; charset=utf-8", new byte[0]);
            return new Reply(200, new String(img[1], StandardCharsets.UTF_8), img[0]);
        }
        if (path.startsWith("/idata/") && path.endsWith(".aspx")) {
            String page = path.substring(path.lastIndexOf('/') + 1);
            String host = headers.getOrDefault("host", "127.0.0.1:" + socket.getLocalPort());
            if (page.startsWith("inter")) {
                Object reply = mall.call(page, params, files, "http://" + host + "/");
                return json(Json.write(reply));
            }
            return new Reply(200, "text/html; charset=utf-8", page(page, params).getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(404, "text/plain; charset=utf-8", new byte[0]);
    }

    /** The web pages the app opens in WebViews (ads, QR pages, appointments): a plain page. */
    private static String page(String page, Map<String, String> params) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(Json.html(page)).append("</title></head><body><h3>").append(Json.html(page)).append("</h3>");
        for (Map.Entry<String, String> e : params.entrySet())
            sb.append("<p>").append(Json.html(e.getKey())).append(" = ").append(Json.html(e.getValue())).append("</p>");
        return sb.append("</body></html>").toString();
    }

    /** Map server: services answer JSON around the files of data/map; map/* files go out as they are. */
    private Reply mapReply(String path, Map<String, String> params) {
        String bid = params.getOrDefault("buildingid", "");
        if (path.equals("services/getpoiservice")) {
            String data = readMapFile(bid + "_poi.json");
            return json(data == null ? "{\"status\":-1,\"errorCode\":1,\"data\":{}}"
                    : "{\"status\":0,\"errorCode\":0,\"data\":" + data.trim() + "}");
        }
        if (path.equals("services/getconnectservice")) {
            String data = readMapFile(bid + "_connect.json");
            return json(data == null ? "{\"result\":1,\"data\":[]}" : "{\"result\":0,\"data\":" + data.trim() + "}");
        }
        String name = path.startsWith("map/") ? path.substring(4) : "";
        String text = name.isEmpty() ? null : readMapFile(name);
        if (text == null) return new Reply(404, "text/plain; charset=utf-8", new byte[0]);
        String type = name.endsWith(".svg") ? "image/svg+xml; charset=utf-8" : "application/json; charset=utf-8";
        return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A file of the map folder, its name matched ignoring case; null when there is none. */
    private String readMapFile(String name) {
        File[] list = mapDir.listFiles();
        if (list == null) return null;
        for (File f : list) {
            if (f.isFile() && f.getName().equalsIgnoreCase(name)) {
                try {
                    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static Reply json(String text) {
        return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** a=1&b=2 into params (names lower-cased); values decoded leniently, raw text kept as is. */
    static void parseQuery(String query, Map<String, String> params) {
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = decode(e < 0 ? pair : pair.substring(0, e), true).trim().toLowerCase(Locale.ROOT);
            params.put(k, e < 0 ? "" : decode(pair.substring(e + 1), true));
        }
    }

    /** Decodes %XX escapes (and '+' in queries) as UTF-8; anything else, raw Chinese included, stays. */
    static String decode(String s, boolean plus) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                buf.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plus) {
                buf.write(' ');
            } else {
                byte[] raw = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                if (Character.isHighSurrogate(c) && i + 1 < s.length()) raw = s.substring(i, ++i + 1).getBytes(StandardCharsets.UTF_8);
                buf.write(raw, 0, raw.length);
            }
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** multipart/form-data: text fields go to params, file fields (with a filename) to files. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> files) {
        int bi = contentType.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (bi < 0) return;
        String boundary = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4; // drop the CRLF before the delimiter
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, dataEnd);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) files.put(name.toLowerCase(Locale.ROOT), data);
                else params.put(name.toLowerCase(Locale.ROOT), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * A placeholder picture: one solid shape (circle, square or diamond) in a colour picked from
     * the name, on a light ground, 96x96 PNG.
     */
    static byte[] placeholderPng(String name) {
        int[] palette = {0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00897B, 0x6D4C41, 0xD81B60};
        int h = name.toLowerCase(Locale.ROOT).hashCode();
        int colour = palette[Math.floorMod(h, palette.length)], shape = Math.floorMod(h >>> 8, 3);
        int size = 96, r = 34;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int dx = Math.abs(x - size / 2), dy = Math.abs(y - size / 2);
                boolean in = shape == 0 ? dx * dx + dy * dy <= r * r : shape == 1 ? dx <= r && dy <= r : dx + dy <= r + 8;
                int rgb = in ? colour : 0xF2F2F2;
                raw.write(rgb >> 16);
                raw.write((rgb >> 8) & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater(9);
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (!deflater.finished()) z.write(chunk, 0, deflater.deflate(chunk));
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        pngChunk(png, "IHDR", ihdr);
        pngChunk(png, "IDAT", z.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v}, 0, 4);
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }
}
