// Stands in for the back office's data-exchange server, which can't be had here: it answers the
// app's requests from a plain data file (stubs/exchange-data.txt) and offers the app package found
// in an update folder. Run: java stubs/ExchangeServer.java [port] [dataFile] [updateDir]
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class ExchangeServer {
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    // The package's file name carries its version: smassistant-1.0.1607.180.apk
    private static final Pattern PACKAGE_NAME = Pattern.compile(".*?(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)\\.apk");
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    private record User(String password, String fullName) {}
    private record Store(int id, String name, String address, boolean active, boolean local) {}
    private record Check(int store, int days, boolean sale, BigDecimal sum) {}
    private record Doc(int store, String type, String number, boolean accepted, String sender, int days,
                       int minutesFrom, int minutesTo, List<BigDecimal> lines) {}
    private record Reply(int status, String type, byte[] body) {}

    private static class Failure extends Exception {
        final int mStatus;
        Failure(int status, String message) { super(message); mStatus = status; }
    }

    private final Path mUpdateDir;
    private int mPort;
    private String mVersion = "";
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<Integer, Store> mStores = new LinkedHashMap<>();
    private final List<Check> mChecks = new ArrayList<>();
    private final List<Doc> mDocs = new ArrayList<>();
    private final Set<String> mTokens = ConcurrentHashMap.newKeySet();
    private ServerSocket mServerSocket;
    private Thread mAcceptThread;

    public ExchangeServer(int port, Path dataFile, Path updateDir) throws IOException {
        mPort = port;
        mUpdateDir = updateDir;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.strip().startsWith("#")) continue;
            String[] f = line.strip().split("\\|", -1);
            switch (f[0]) {
                case "version" -> mVersion = f[1];
                case "user" -> mUsers.put(f[1], new User(f[2], f[3]));
                case "store" -> mStores.put(Integer.parseInt(f[1]),
                        new Store(Integer.parseInt(f[1]), f[2], f[3], f[4].equals("1"), f[5].equals("1")));
                case "sale", "return" -> {
                    for (String sum : f[3].trim().split("\\s+"))
                        mChecks.add(new Check(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[0].equals("sale"), new BigDecimal(sum)));
                }
                case "doc" -> {
                    String[] window = f[7].isEmpty() ? new String[] {"0", "1439"} : f[7].split("-");
                    List<BigDecimal> lines = new ArrayList<>();
                    for (String qty : f[8].trim().split("\\s+")) lines.add(new BigDecimal(qty));
                    mDocs.add(new Doc(Integer.parseInt(f[1]), f[2], f[3], f[4].equals("A"), f[5], Integer.parseInt(f[6]),
                            Integer.parseInt(window[0]), Integer.parseInt(window[1]), lines));
                }
                default -> throw new IOException("Unknown record in " + dataFile + ": " + line);
            }
        }
    }

    /** Listens on the loopback address; port 0 takes a free port. A restart forgets every token. */
    public synchronized void start() throws IOException {
        mTokens.clear();
        mServerSocket = new ServerSocket();
        mServerSocket.setReuseAddress(true);
        mServerSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort));
        mPort = mServerSocket.getLocalPort();
        ServerSocket serverSocket = mServerSocket;
        mAcceptThread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread connection = new Thread(() -> serve(socket));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "ExchangeServer");
        mAcceptThread.setDaemon(true);
        mAcceptThread.start();
    }

    /** Returns once the port is free: the socket closes for good when its accept call ends. */
    public synchronized void stop() throws IOException, InterruptedException {
        if (mServerSocket == null) return;
        mServerSocket.close();
        mAcceptThread.join();
    }

    public String getHost() { return InetAddress.getLoopbackAddress().getHostAddress(); }

    public int getPort() { return mPort; }

    public static void main(String[] args) throws Exception {
        ExchangeServer server = new ExchangeServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                Path.of(args.length > 1 ? args[1] : "stubs/exchange-data.txt"),
                Path.of(args.length > 2 ? args[2] : "stubs/update"));
        server.start();
        System.out.println("Exchange server stand-in: http://" + server.getHost() + ":" + server.getPort());
        server.mAcceptThread.join();
    }

    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(10_000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<>();
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                if (colon > 0)
                    headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
            Reply reply;
            try {
                // The path comes raw and may hold spaces: it lies between the first and the last space.
                int first = requestLine.indexOf(' '), last = requestLine.lastIndexOf(' ');
                if (!requestLine.startsWith("GET /") || last <= first)
                    throw new Failure(400, "Неверный запрос: " + requestLine);
                try {
                    reply = answer(requestLine.substring(first + 2, last), headers);
                } catch (IOException e) {
                    throw new Failure(500, "Ошибка сервера: " + e);
                }
            } catch (Failure e) {
                reply = new Reply(e.mStatus, "text/xml; charset=utf-8",
                        (XML_HEAD + "<A><error>" + xml(e.getMessage()) + "</error></A>").getBytes(StandardCharsets.UTF_8));
            }
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status() + (reply.status() == 200 ? " OK" : " Error") +
                    "\r\nContent-Type: " + reply.type() + "\r\nContent-Length: " + reply.body().length +
                    "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body());
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read())
            if (b != '\r') line.write(b);
        return line.toString(StandardCharsets.UTF_8);
    }

    private Reply answer(String path, Map<String, String> headers) throws Failure, IOException {
        if (path.equals("settings/version.xml"))
            return xmlReply("<SETTINGS><VERSION><SUPERMAG>" + xml(mVersion) + "</SUPERMAG></VERSION></SETTINGS>");
        if (path.equals("settings/smassistant.xml")) {
            Path file = updatePackage();
            Matcher m = PACKAGE_NAME.matcher(file == null ? "" : file.getFileName().toString());
            boolean found = m.matches();
            return xmlReply("<SETTINGS><FILEINFO><FILENAME>" + (found ? xml(m.group()) : "") + "</FILENAME>" +
                    "<VERSIONMAJOR>" + (found ? Integer.parseInt(m.group(1)) : "") + "</VERSIONMAJOR>" +
                    "<VERSIONMINOR>" + (found ? Integer.parseInt(m.group(2)) : "") + "</VERSIONMINOR>" +
                    "<VERSIONDAY>" + (found ? Integer.parseInt(m.group(3)) : "") + "</VERSIONDAY>" +
                    "<VERSIONTIME>" + (found ? Integer.parseInt(m.group(4)) : "") + "</VERSIONTIME></FILEINFO></SETTINGS>");
        }
        if (path.startsWith("out/mobileinstall/")) {
            Path file = updatePackage();
            if (file == null || !path.equals("out/mobileinstall/" + file.getFileName()))
                throw new Failure(404, "Файл не найден: " + path.substring("out/mobileinstall/".length()));
            return new Reply(200, "application/octet-stream", Files.readAllBytes(file));
        }
        String authPrefix = "auth/frole=10704/user=\"";
        if (path.startsWith(authPrefix) && path.endsWith("\"") && path.length() > authPrefix.length()) {
            String credentials = path.substring(authPrefix.length(), path.length() - 1);
            int colon = credentials.indexOf(':');
            User user = colon < 0 ? null : mUsers.get(credentials.substring(0, colon));
            if (user == null || !user.password().equals(credentials.substring(colon + 1)))
                throw new Failure(403, "Неверный логин или пароль");
            String token = UUID.randomUUID().toString().replace("-", "");
            mTokens.add(token);
            return xmlReply("<A><FULLNAME>" + xml(user.fullName()) + "</FULLNAME><TOKEN>" + token + "</TOKEN></A>");
        }
        if (path.startsWith("out/json/IO"))
            return jsonReply(path.substring("out/json/IO".length()).split("/"), headers);
        throw new Failure(404, "Неизвестный запрос: " + path);
    }

    /** The package of the update folder with the highest version in its name, or null. */
    private Path updatePackage() throws IOException {
        if (Files.notExists(mUpdateDir)) return null;
        try (Stream<Path> files = Files.list(mUpdateDir)) {
            return files.filter(f -> Files.isRegularFile(f) && PACKAGE_NAME.matcher(f.getFileName().toString()).matches())
                    .max(Comparator.comparing(f -> {
                        Matcher m = PACKAGE_NAME.matcher(f.getFileName().toString());
                        m.matches();
                        return String.format("%010d%010d%010d%010d", Long.parseLong(m.group(1)),
                                Long.parseLong(m.group(2)), Long.parseLong(m.group(3)), Long.parseLong(m.group(4)));
                    })).orElse(null);
        }
    }

    /** parts: the object's id, then name=value parameters (values of strings in double quotes). */
    private Reply jsonReply(String[] parts, Map<String, String> headers) throws Failure {
        Map<String, String> params = new HashMap<>();
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq < 1) throw new Failure(400, "Неверный параметр: " + parts[i]);
            params.put(parts[i].substring(0, eq), parts[i].substring(eq + 1).replaceAll("^\"|\"$", ""));
        }
        String token = params.get("token");
        if (token == null || !mTokens.contains(token))
            throw new Failure(403, "Token not found: " + token);
        if (headers.containsKey("x-store-id")) store(headers.get("x-store-id"));
        LocalDate today = LocalDate.now();
        List<String> rows = new ArrayList<>();
        switch (parts[0]) {
            case "SMIOSTORELOCATIONS" -> {
                for (Store s : mStores.values()) {
                    if (("1".equals(params.get("pOnlyActive")) && !s.active()) || ("1".equals(params.get("pOnlyLocal")) && !s.local()))
                        continue;
                    rows.add("{\"iLocID\":" + s.id() + ",\"sLocName\":" + json(s.name()) + ",\"sAddress\":" + json(s.address()) + "}");
                }
            }
            case "SMIOCASHCHECKSREAL" -> {
                Store store = store(params.get("pLocID"));
                int days;
                try {
                    days = (int) ChronoUnit.DAYS.between(LocalDate.parse(params.get("pDate"), DATE_FORMAT), today);
                } catch (RuntimeException e) {
                    throw new Failure(400, "Неверная дата: " + params.get("pDate"));
                }
                BigDecimal saleSum = BigDecimal.ZERO, returnSum = BigDecimal.ZERO;
                int saleChecks = 0;
                for (Check c : mChecks) {
                    if (c.store() != store.id() || c.days() != days) continue;
                    if (c.sale()) { saleSum = saleSum.add(c.sum()); saleChecks++; }
                    else returnSum = returnSum.add(c.sum());
                }
                rows.add("{\"mSaleSum\":\"" + saleSum.setScale(2) + "\",\"mReturnSum\":\"" + returnSum.setScale(2) +
                        "\",\"iSaleChecksCount\":" + saleChecks + "}");
            }
            case "SMIOINCOMES" -> {
                Store store = store(params.get("pLocID"));
                String mode = params.get("pIncomesMode");
                if (!"0".equals(mode) && !"1".equals(mode)) throw new Failure(400, "Неверный режим: " + mode);
                for (Doc d : mDocs) {
                    if (d.store() != store.id() || d.accepted() != mode.equals("1")) continue;
                    Store from = d.sender().matches("\\d+") ? mStores.get(Integer.parseInt(d.sender())) : null;
                    BigDecimal qty = d.lines().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
                    rows.add("{\"sDocType\":" + json(d.type()) + ",\"sDocID\":" + json(d.number()) +
                            ",\"sLocFromName\":" + json(from == null ? "" : from.name()) +
                            ",\"sClientName\":" + json(from == null ? d.sender() : "") +
                            ",\"iItemsCount\":" + d.lines().size() + ",\"qQty\":\"" + qty.setScale(3) + "\"" +
                            ",\"sSupplyDate\":\"" + today.minusDays(d.days()).format(DATE_FORMAT) + "\"" +
                            ",\"iSupplyMinutesOfDayFrom\":" + d.minutesFrom() + ",\"iSupplyMinutesOfDayTo\":" + d.minutesTo() + "}");
                }
            }
            default -> throw new Failure(404, "Неизвестный объект: IO" + parts[0]);
        }
        String body = "{\"PACKAGE\":{\"POSTOBJECT\":[{\"IO" + parts[0] + "\":{\"" + parts[0] + "\":[" + String.join(",", rows) + "]}}]}}";
        return new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private Store store(String id) throws Failure {
        Store store = id != null && id.matches("-?\\d{1,9}") ? mStores.get(Integer.parseInt(id)) : null;
        if (store == null) throw new Failure(404, "Место хранения не найдено: " + id);
        return store;
    }

    private static Reply xmlReply(String content) {
        return new Reply(200, "text/xml; charset=utf-8", (XML_HEAD + content).getBytes(StandardCharsets.UTF_8));
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
