// Stand-in for the native filtering SDK part "DnsProxy" (the local filtering DNS proxy). It answers
// plain DNS over UDP on each listener: a query for a domain its rules block gets the blocking
// mode's answer, any other query is passed on to the first upstream, then fallback, that answers.
// Rules: "||domain^" (the domain and its subdomains), "@@||domain^" (allow), hosts lines
// ("0.0.0.0 domain") and plain domains (that domain only); "$important" is accepted, other
// modifiers, wildcards and regular expressions are skipped. Queries go to loopback upstreams
// only: the system property dns.upstream (host:port), when set, stands for every upstream; any
// other upstream is not contacted and the query gets SERVFAIL. Each query is reported to
// DnsProxyEvents.
package com.torlanex.dnslibs.proxy;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DnsProxy implements Closeable {

    public enum LogLevel {
        ERROR,
        WARN,
        INFO,
        DEBUG,
        TRACE
    }

    private static final Logger LOG = LoggerFactory.getLogger(DnsProxy.class);
    private static final long DEFAULT_TIMEOUT_MS = 5000;
    private static final int MAX_MESSAGE_SIZE = 65535;
    private static final int BLOCKED_TTL = 3600;
    private static final int NOERROR = 0, SERVFAIL = 2, NXDOMAIN = 3, REFUSED = 5;
    private static final String[] RCODE_NAMES = {"NOERROR", "FORMERR", "SERVFAIL", "NXDOMAIN", "NOTIMP", "REFUSED"};

    private static volatile LogLevel logLevel = LogLevel.INFO;
    private static volatile DnsProxy running;

    private final DnsProxySettings settings;
    private final DnsProxyEvents events;
    /** Rules by domain: for that domain only, and for the domain and its subdomains. */
    private final Map<String, List<Rule>> exactRules = new HashMap<>();
    private final Map<String, List<Rule>> subtreeRules = new HashMap<>();
    private final List<DatagramSocket> sockets = new ArrayList<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "dnsproxy-worker");
        thread.setDaemon(true);
        return thread;
    });

    private static class Rule {
        final String text;
        final int listId;
        final boolean allow;

        Rule(String text, int listId, boolean allow) {
            this.text = text;
            this.listId = listId;
            this.allow = allow;
        }
    }

    public DnsProxy(DnsProxySettings settings, DnsProxyEvents events) throws IOException {
        this.settings = settings;
        this.events = events;
        if (settings.getFilters() != null) {
            for (Map.Entry<Integer, String> filter : settings.getFilters().entrySet()) {
                addRules(filter.getKey(), filter.getValue());
            }
        }
        List<SocketAddress> addresses = new ArrayList<>();
        try {
            for (ListenerSettings listener : settings.getListeners()) {
                DatagramSocket socket = new DatagramSocket(
                        new InetSocketAddress(InetAddress.getByName(listener.getAddress()), listener.getPort()));
                sockets.add(socket);
                addresses.add(socket.getLocalSocketAddress());
                Thread thread = new Thread(() -> serve(socket), "dnsproxy-listener-" + listener.getPort());
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            close();
            throw e;
        }
        running = this;
        LOG.info("DNS proxy listens on {} with upstreams {}, fallbacks {}, {} rules, blocking mode {}",
                addresses, settings.getUpstreams(), settings.getFallbacks(),
                exactRules.size() + subtreeRules.size(), settings.getBlockingMode());
    }

    /**
     * The DNS proxy created last and not closed yet, or null.
     */
    public static DnsProxy getRunning() {
        return running;
    }

    public DnsProxySettings getSettings() {
        return settings;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    /**
     * Sends a query for the root's name servers to the upstream; throws if no answer comes.
     */
    public static void testUpstream(UpstreamSettings upstream) throws IOException {
        InetSocketAddress address = loopbackAddress(upstream);
        if (address == null) {
            throw new IOException("The DNS proxy stand-in contacts loopback upstreams only: " + upstream.getAddress());
        }
        byte[] query = {0x12, 0x34, 0x01, 0x00, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 1};
        exchange(query, address, upstream.getTimeoutMs());
    }

    @Override
    public void close() {
        if (running == this) {
            running = null;
        }
        for (DatagramSocket socket : sockets) {
            socket.close();
        }
        workers.shutdownNow();
    }

    private void addRules(int listId, String text) {
        for (String line : text.split("\\r?\\n")) {
            String rule = line.trim();
            if (rule.isEmpty() || rule.startsWith("!") || rule.startsWith("#")) {
                continue;
            }
            boolean allow = rule.startsWith("@@");
            String pattern = allow ? rule.substring(2) : rule;
            if (pattern.endsWith("$important")) {
                pattern = pattern.substring(0, pattern.length() - "$important".length());
            }
            boolean subtree = pattern.startsWith("||");
            if (subtree) {
                pattern = pattern.substring(2, pattern.endsWith("^") ? pattern.length() - 1 : pattern.length());
            } else {
                String[] hostsLine = pattern.split("\\s+");
                if (hostsLine.length == 2 && hostsLine[0].matches("[0-9.]+|[0-9a-fA-F]*:[0-9a-fA-F:.]*")) {
                    pattern = hostsLine[1];
                }
            }
            if (!pattern.matches("[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)+")) {
                continue;
            }
            (subtree ? subtreeRules : exactRules)
                    .computeIfAbsent(pattern.toLowerCase(Locale.ROOT), key -> new ArrayList<>())
                    .add(new Rule(rule, listId, allow));
        }
    }

    /**
     * The allow rules that match the domain if there are any, else the blocking rules that do.
     */
    private List<Rule> match(String domain) {
        List<Rule> found = new ArrayList<>(exactRules.getOrDefault(domain, new ArrayList<>()));
        for (String name = domain; name != null; name = name.contains(".") ? name.substring(name.indexOf('.') + 1) : null) {
            found.addAll(subtreeRules.getOrDefault(name, new ArrayList<>()));
        }
        List<Rule> allowing = new ArrayList<>();
        for (Rule rule : found) {
            if (rule.allow) {
                allowing.add(rule);
            }
        }
        return allowing.isEmpty() ? found : allowing;
    }

    private void serve(DatagramSocket socket) {
        byte[] buffer = new byte[MAX_MESSAGE_SIZE];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                byte[] query = Arrays.copyOf(packet.getData(), packet.getLength());
                SocketAddress client = packet.getSocketAddress();
                workers.execute(() -> handle(socket, query, client));
            } catch (IOException | RejectedExecutionException e) {
                if (!socket.isClosed()) {
                    LOG.warn("DNS proxy failed to receive a query", e);
                }
            }
        }
    }

    private void handle(DatagramSocket socket, byte[] query, SocketAddress client) {
        long start = System.currentTimeMillis();
        DnsRequestProcessedEvent event = new DnsRequestProcessedEvent();
        try {
            // The question follows the 12-byte header: the name as length-prefixed labels, then
            // the type and the class.
            StringBuilder name = new StringBuilder();
            int position = 12;
            for (int length; (length = query[position++] & 0xFF) != 0; position += length) {
                if (length > 63) {
                    throw new IOException("Invalid name in the question");
                }
                name.append(new String(query, position, length, StandardCharsets.US_ASCII)).append('.');
            }
            int type = ((query[position] & 0xFF) << 8) | (query[position + 1] & 0xFF);
            int questionEnd = position + 4;
            if (questionEnd > query.length) {
                throw new IOException("Truncated question");
            }
            event.domain = name.length() == 0 ? "." : name.toString();
            event.type = type == 1 ? "A" : type == 28 ? "AAAA" : type == 65 ? "HTTPS" : "TYPE" + type;

            String domain = event.domain.toLowerCase(Locale.ROOT);
            List<Rule> rules = match(domain.endsWith(".") ? domain.substring(0, domain.length() - 1) : domain);
            event.filterListIds = new int[rules.size()];
            for (int i = 0; i < rules.size(); i++) {
                event.rules.add(rules.get(i).text);
                event.filterListIds[i] = rules.get(i).listId;
                event.whitelist = rules.get(i).allow;
            }

            byte[] response = rules.isEmpty() || event.whitelist
                    ? forward(query, questionEnd, event)
                    : blockedResponse(query, questionEnd, type);
            event.answer = RCODE_NAMES.length > (response[3] & 0x0F) ? RCODE_NAMES[response[3] & 0x0F] : "RCODE" + (response[3] & 0x0F);
            socket.send(new DatagramPacket(response, response.length, client));
        } catch (Exception e) {
            event.error = e.toString();
            LOG.debug("DNS proxy failed to answer a query", e);
        }
        event.elapsed = System.currentTimeMillis() - start;
        events.onRequestProcessed(event);
    }

    private byte[] blockedResponse(byte[] query, int questionEnd, int type) {
        switch (settings.getBlockingMode()) {
            case NXDOMAIN:
                return response(query, questionEnd, NXDOMAIN, null);
            case ADDRESS:
                int size = type == 1 ? 4 : type == 28 ? 16 : 0;
                if (size == 0) {
                    return response(query, questionEnd, NOERROR, null);
                }
                // Name (a pointer to the question's), type, class IN, TTL, and an all-zero address
                ByteBuffer record = ByteBuffer.allocate(12 + size);
                record.putShort((short) 0xC00C).putShort((short) type).putShort((short) 1).putInt(BLOCKED_TTL).putShort((short) size);
                return response(query, questionEnd, NOERROR, record.array());
            default:
                return response(query, questionEnd, REFUSED, null);
        }
    }

    private byte[] forward(byte[] query, int questionEnd, DnsRequestProcessedEvent event) {
        List<UpstreamSettings> upstreams = new ArrayList<>();
        if (settings.getUpstreams() != null) {
            upstreams.addAll(settings.getUpstreams());
        }
        if (settings.getFallbacks() != null) {
            upstreams.addAll(settings.getFallbacks());
        }
        event.error = "No loopback upstream (see the system property dns.upstream)";
        for (UpstreamSettings upstream : upstreams) {
            InetSocketAddress address = loopbackAddress(upstream);
            if (address == null) {
                continue;
            }
            try {
                byte[] response = exchange(query, address, upstream.getTimeoutMs());
                event.upstreamId = upstream.getId();
                event.error = null;
                return response;
            } catch (IOException e) {
                event.error = "Upstream " + upstream.getAddress() + ": " + e;
            }
        }
        return response(query, questionEnd, SERVFAIL, null);
    }

    /**
     * The query's header and question turned into a response with the given code and answer.
     */
    private static byte[] response(byte[] query, int questionEnd, int rcode, byte[] answer) {
        byte[] response = Arrays.copyOf(query, questionEnd + (answer == null ? 0 : answer.length));
        response[2] = (byte) (0x80 | (query[2] & 0x79));
        response[3] = (byte) (0x80 | rcode);
        response[4] = 0;
        response[5] = 1;
        response[6] = 0;
        response[7] = (byte) (answer == null ? 0 : 1);
        Arrays.fill(response, 8, 12, (byte) 0);
        if (answer != null) {
            System.arraycopy(answer, 0, response, questionEnd, answer.length);
        }
        return response;
    }

    /**
     * The upstream's address (or that of dns.upstream) when it is a loopback address literal,
     * else null: a host name would take a lookup, and other addresses are not contacted.
     */
    private static InetSocketAddress loopbackAddress(UpstreamSettings upstream) {
        String override = System.getProperty("dns.upstream");
        String spec = override == null || override.isEmpty() ? upstream.getAddress() : override;
        try {
            URI uri = new URI(spec.contains("://") ? spec : "udp://" + spec);
            String host = uri.getHost();
            if (!"udp".equals(uri.getScheme()) || host == null) {
                return null;
            }
            host = host.startsWith("[") ? host.substring(1, host.length() - 1) : host;
            if (!host.matches("[0-9.]+|[0-9a-fA-F:]+")) {
                return null;
            }
            InetAddress address = InetAddress.getByName(host);
            return address.isLoopbackAddress() ? new InetSocketAddress(address, uri.getPort() < 0 ? 53 : uri.getPort()) : null;
        } catch (URISyntaxException | IOException e) {
            return null;
        }
    }

    private static byte[] exchange(byte[] query, InetSocketAddress address, long timeoutMs) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.connect(address);
            socket.setSoTimeout((int) (timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS));
            socket.send(new DatagramPacket(query, query.length));
            byte[] buffer = new byte[MAX_MESSAGE_SIZE];
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            do {
                response.setLength(buffer.length);
                socket.receive(response);
            } while (response.getLength() < 12 || buffer[0] != query[0] || buffer[1] != query[1]);
            return Arrays.copyOf(buffer, response.getLength());
        }
    }
}
