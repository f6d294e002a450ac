/*
 * Stand-in for the common-rail test bench (a device, not had here). It listens on this machine's
 * loopback port 80 and answers the app from a small simulated state: the raw commands the screens
 * send (one per read, ISO-8859-1, no terminator; a connection stays open until the client closes
 * it) and the HTTP calls of BussinessLogic. Every accepted raw command is answered with the bench's
 * current record, as liveData is, since TCPClient stores all that its link receives. Tests start it with start(80); on its own it runs as
 *   java -cp target/classes:<gson jar> in.talnera.crditester.bench.BenchStandIn [port]
 */
package in.talnera.crditester.bench;

import com.google.gson.Gson;

import in.talnera.crditester.dto.TestDTO;
import in.talnera.crditester.dto.TestReportDTO;
import in.talnera.crditester.util.UnitrakWifiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class BenchStandIn {

    /** Test names in the order of util.Command; their test types are a..f. */
    private static final List<String> TESTS = Arrays.asList("CR", "LT", "VL", "EM", "LL", "VE");
    /** The app's other commands (util.Command), which change nothing here. */
    private static final List<String> OTHERS = Arrays.asList("heaterON", "heaterOFF", "freezerON", "freezerOFF", "SSIDChange", "SSIDDefualt");
    private static final Pattern COMMAND = Pattern.compile("(\\w+)(?:\\{([^}]*)\\})?");
    private static final Pattern CONTENT_LENGTH = Pattern.compile("(?i)content-length: *(\\d+)");

    private final ServerSocket server;
    private final Gson gson = new Gson();
    private int injectorMake = 1, drv2, testIndex = -1, pulse, hz10, setPressure, minutes;
    private boolean pump, running;
    private long startMillis, elapsedMillis;

    public BenchStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts a bench that serves in the background until stop(). */
    public static BenchStandIn start(int port) throws IOException {
        BenchStandIn bench = new BenchStandIn(port);
        Thread thread = new Thread(bench::serve, "bench");
        thread.setDaemon(true);
        thread.start();
        return bench;
    }

    public static void main(String[] args) throws IOException {
        BenchStandIn bench = new BenchStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("Bench stand-in listening on 127.0.0.1:" + bench.server.getLocalPort());
        bench.serve();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> talk(socket), "bench-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void talk(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                String request = new String(buffer, 0, read, ISO_8859_1);
                if (request.startsWith("GET ") || request.startsWith("POST ")) {
                    http(request, in, out);
                    return;
                }
                out.write(reply(request.trim()).getBytes(ISO_8859_1));
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /**
     * Answers one raw command: liveData gets the record, another accepted command the record after
     * it (one that never ends a test), an unknown one "ERROR".
     */
    private synchronized String reply(String command) {
        String answer = answer(command);
        return answer.equals("OK") ? record(reading(false)) : answer;
    }

    /** Carries out one command: liveData gets the record, the others "OK" (the HTTP reply), an unknown one "ERROR". */
    synchronized String answer(String command) {
        Matcher matcher = COMMAND.matcher(command);
        if (!matcher.matches()) {
            return "ERROR";
        }
        String name = matcher.group(1);
        String[] args = matcher.group(2) == null ? new String[0] : matcher.group(2).split(",");
        try {
            switch (name) {
                case "liveData":
                    return record(reading(true));
                case "INJR":
                    injectorMake = Integer.parseInt(args[0]);
                    break;
                case "DRV2":
                    drv2 = Integer.parseInt(args[0]);
                    break;
                case "pumpON":
                case "pumpOFF":
                    pump = name.equals("pumpON");
                    break;
                case "Start":
                    running = testIndex >= 0;
                    startMillis = System.currentTimeMillis();
                    elapsedMillis = 0;
                    break;
                case "Stop":
                    running = false;
                    break;
                default:
                    if (TESTS.contains(name) && args.length == 6) {
                        load(TESTS.indexOf(name), Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                                Integer.parseInt(args[2]), Integer.parseInt(args[3]));
                    } else if (!OTHERS.contains(name)) {
                        return "ERROR";
                    }
            }
        } catch (RuntimeException e) {
            return "ERROR";
        }
        return "OK";
    }

    private void load(int testIndex, int pulse, int hz10, int setPressure, int minutes) {
        this.testIndex = testIndex;
        this.pulse = pulse;
        this.hz10 = hz10;
        this.setPressure = setPressure;
        this.minutes = minutes;
    }

    /**
     * The live reading. A running test ends at the first reading that may end it once its minutes
     * have passed: that reading says pass when the pressure reached the set pressure, else fail;
     * later ones idle.
     */
    private TestReportDTO reading(boolean mayEnd) {
        int pressure = !pump ? 0 : testIndex >= 0 ? setPressure : drv2 * 20;
        String status = "idle";
        if (running) {
            elapsedMillis = System.currentTimeMillis() - startMillis;
            status = "run";
            if (mayEnd && elapsedMillis >= minutes * 60000L) {
                running = false;
                status = pressure >= setPressure ? "pass" : "fail";
            }
        }
        TestReportDTO reading = new TestReportDTO();
        reading.setSsid(UnitrakWifiManager.DEVICE_SSID);
        reading.setPressure(pressure);
        reading.setSetPressure(setPressure);
        reading.setInjectorMake(injectorMake);
        reading.setPulseWidth(pulse);
        reading.setFrequency(hz10 / 10.0);
        reading.setTestStatus(status);
        reading.setTestingTime((int) (elapsedMillis / 60000));
        reading.setTestType(testIndex >= 0 ? String.valueOf((char) ('a' + testIndex)) : "");
        reading.setDrv2(drv2);
        reading.setPumpSwitch(pump);
        reading.setEnd("END");
        return reading;
    }

    /** The raw record: four leading characters, the 25 fields, one trailing character. */
    private static String record(TestReportDTO r) {
        return "DAT{" + String.join(",", r.getSsid(), "" + r.getPressure(), "" + r.getSetPressure(),
                "" + r.getInjectorMake(), "" + r.getPulseWidth(), "" + Math.round(r.getFrequency() * 10),
                r.getTestStatus(), "" + r.getTestingTime(), r.getTestType(), "" + r.getDrv1(), "" + r.getDrv2(),
                "0", "0", "0", "0", "0", r.isPumpSwitch() ? "1" : "0", "0", "0", "0", "0", "0", "0", "0",
                r.getEnd()) + "}";
    }

    private void http(String start, InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        received.write(start.getBytes(ISO_8859_1));
        String text = start;
        byte[] buffer = new byte[1024];
        int headEnd;
        while ((headEnd = text.indexOf("\r\n\r\n")) < 0 || !bodyComplete(text, headEnd)) {
            int read = in.read(buffer);
            if (read < 0) {
                return;
            }
            received.write(buffer, 0, read);
            text = received.toString(ISO_8859_1);
        }
        String head = text.substring(0, headEnd);
        String body = text.substring(headEnd + 4);
        if (!CONTENT_LENGTH.matcher(head).find() && head.toLowerCase().contains("chunked")) {
            body = unchunk(body);
        }
        String[] requestLine = head.split(" ", 3);
        String path = requestLine[1];
        String status = "200 OK", type = "application/json", reply;
        if (requestLine[0].equals("GET") && path.equals("/liveData")) {
            synchronized (this) {
                reply = gson.toJson(reading(true));
            }
        } else if (requestLine[0].equals("POST") && TESTS.contains(path.substring(1))) {
            TestDTO test = gson.fromJson(body, TestDTO.class);
            synchronized (this) {
                load(TESTS.indexOf(path.substring(1)), test.getPulse(), (int) Math.round(test.getFreq() * 10),
                        test.getSet_pressure(), test.getTime());
            }
            reply = gson.toJson(test);
        } else if (requestLine[0].equals("GET") && Arrays.asList("/Stop", "/pumpON", "/pumpOFF").contains(path)) {
            reply = answer(path.substring(1));
            type = "text/plain";
        } else {
            status = "404 Not Found";
            reply = "";
            type = "text/plain";
        }
        byte[] bytes = reply.getBytes(ISO_8859_1);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static boolean bodyComplete(String text, int headEnd) {
        String head = text.substring(0, headEnd);
        int bodyLength = text.length() - headEnd - 4;
        Matcher length = CONTENT_LENGTH.matcher(head);
        if (length.find()) {
            return bodyLength >= Integer.parseInt(length.group(1));
        }
        return !head.toLowerCase().contains("chunked") || text.endsWith("0\r\n\r\n");
    }

    private static String unchunk(String chunked) {
        StringBuilder body = new StringBuilder();
        int at = 0, size;
        while ((size = Integer.parseInt(chunked.substring(at, chunked.indexOf("\r\n", at)).trim(), 16)) > 0) {
            at = chunked.indexOf("\r\n", at) + 2;
            body.append(chunked, at, at + size);
            at += size + 2;
        }
        return body.toString();
    }
}
