/*
 * Stand-in for the vendor's account API (the service com.ts.sscore.ApiRequests talks to) and for the
 * filter-list server, the predefined allow list and the push-campaign delivery tracker. A plain HTTP
 * server on loopback for tests and the start command: accounts live in memory, every plan is free and
 * unpaid (a plan runs until the end date kept with the account, which no endpoint sets), filter lists are
 * the small files in stubs/server/filters.
 *
 * API requests come to /v1/<endpoint> and are signed as ApiRequests.generateMac signs them:
 * X-Token = sha256hex(token + ":" + "/v1/<endpoint>" + ":" + body (empty for "{}") + ":" + X-Time).
 * The server finds the session whose token gives that MAC; the empty token signs the open endpoints
 * (log in, create account). Answers use the envelope BaseResponse parses:
 * {"meta":{statusCode,statusMessage,count},"data":{"user","plan","response","i18n"},"messages":[]};
 * refusals carry the same shape with data left out (401 for a wrong password, an unknown token or a
 * bad signature; 409 for an address already taken; 400 for other refusals).
 *
 * It also stands in for App Center's log ingestion (POST /logs?api-version=1.0.0 with {"logs":[...]},
 * gzip-compressed when large), keeping the logs for the tests. App Center sends only over HTTPS, so the
 * port takes TLS too: a connection that opens with a TLS handshake is decrypted with a self-signed
 * certificate for 127.0.0.1 made here (clients trust it through trustingSocketFactory()).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

public final class StubServer {
	private static final String API = "/v1/";
	private static final Pattern FILTER_PATH = Pattern.compile(
			"/(?:android/filters|extension/android-content-blocker/filters)/(\\d+)_optimized\\.txt|/filters/(\\d+)\\.txt");
	private static final Pattern DELIVERY_PATH = Pattern.compile("/m-[^/]+-(?:clicked|opened|converted)");
	private static final int RECHECK_INTERVAL_SECONDS = 300;
	private static final int SSO_TTL_SECONDS = 3600;
	private static final String APP_CENTER_LOGS = "/logs";
	private static SSLContext tls;  // the stand-in's key and certificate, made once

	/** One account: the password is kept only as a salted SHA-256. */
	private static final class Account {
		final String id;
		String name;
		String email;
		String salt;
		String passwordHash;
		final long created = System.currentTimeMillis();
		long paidUntil;
		long lastUpdate;
		final String secret;
		final List<String> deviceTokens = new ArrayList<>();

		Account(String id, String secret) {
			this.id = id;
			this.secret = secret;
		}
	}

	/** A status code with its body. */
	private static final class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		Reply(int status, String contentType, String body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body.getBytes(StandardCharsets.UTF_8);
		}
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final File filtersDir;
	private final HttpServer http;    // on a free loopback port, behind the front socket
	private final ServerSocket front;  // the server's port: plain HTTP and TLS
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, Account> accounts = new LinkedHashMap<>();  // by lower-case email
	private final Map<String, Account> sessions = new HashMap<>();        // session token -> account
	private final Map<String, Account> webTokens = new HashMap<>();       // one-time login tokens
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final List<String> deliveryHits = Collections.synchronizedList(new ArrayList<>());
	private final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
	private final List<JsonObject> appCenterLogs = Collections.synchronizedList(new ArrayList<>());
	private int nextId = 1000;
	private long lastUpdateClock;

	private StubServer(int port) throws IOException {
		filtersDir = new File(System.getProperty("stubs.server.filters", "stubs/server/filters"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
		front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::accept, "stub-server-" + front.getLocalPort());
		accept.setDaemon(true);
		accept.start();
	}

	/** Starts a server on loopback; port 0 picks a free port. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("Could not start the stub server on port " + port, e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("Stub server listening on " + server.baseUrl());
		Thread.currentThread().join();
	}

	public int port() {
		return front.getLocalPort();
	}

	public String baseUrl() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port();
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException ignored) {
		}
		http.stop(0);
		pool.shutdownNow();
	}

	// region test hooks

	/** Paths (with query) of every request received, in order. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** Paths the delivery tracker received, e.g. "/m-abc-clicked". */
	public List<String> deliveryHits() {
		synchronized (deliveryHits) {
			return new ArrayList<>(deliveryHits);
		}
	}

	/** Mails the service would have sent, as "install-link:<email>", "new-token:<email>", "verify-link:<email>". */
	public List<String> outbox() {
		synchronized (outbox) {
			return new ArrayList<>(outbox);
		}
	}

	/** The logs App Center posted, each as its JSON object ({"type":"event","name":..,"typedProperties":..}, ...). */
	public List<JsonObject> appCenterLogs() {
		synchronized (appCenterLogs) {
			return new ArrayList<>(appCenterLogs);
		}
	}

	/** Client sockets that trust this server's certificate, for clients of its HTTPS side. */
	public static SSLSocketFactory trustingSocketFactory() {
		return tls().getSocketFactory();
	}

	/** Creates an account as the create-account endpoint would. */
	public synchronized void addAccount(String email, String password) {
		if (accounts.containsKey(key(email))) throw new IllegalArgumentException("Account exists: " + email);
		newAccount("", email, password);
	}

	public synchronized boolean hasAccount(String email) {
		return accounts.containsKey(key(email));
	}

	/** Writes the end of the account's plan (epoch ms; paid until then) into the store; its last-update time moves on. */
	public synchronized void storePlanEnd(String email, long paidUntil) {
		Account a = existing(email);
		a.paidUntil = paidUntil;
		touch(a);
	}

	/** The account's live session tokens. */
	public synchronized List<String> tokens(String email) {
		Account a = existing(email);
		List<String> out = new ArrayList<>();
		sessions.forEach((t, acct) -> { if (acct == a) out.add(t); });
		return out;
	}

	/** Ends every session of the account, so its next signed request gets a 401. */
	public synchronized void revokeTokens(String email) {
		Account a = existing(email);
		sessions.values().removeIf(acct -> acct == a);
	}

	/** A one-time token as the web login page hands out (vendorapp://authorized?token=...). */
	public synchronized String issueWebToken(String email) {
		String t = randomHex(16);
		webTokens.put(t, existing(email));
		return t;
	}

	/** Push device tokens the app registered for the account. */
	public synchronized List<String> deviceTokens(String email) {
		return new ArrayList<>(existing(email).deviceTokens);
	}

	// endregion

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			String full = query == null ? path : path + "?" + query;
			requests.add(full);
			byte[] bytes;
			try (InputStream in = ex.getRequestBody()) {
				bytes = in.readAllBytes();
			}
			if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
				try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
					bytes = in.readAllBytes();
				}
			}
			String body = new String(bytes, StandardCharsets.UTF_8);
			if (APP_CENTER_LOGS.equals(path) && "POST".equals(ex.getRequestMethod())) {
				reply = appCenter(body);
			} else if (path.startsWith(API)) {
				synchronized (this) {
					reply = api(ex.getRequestMethod(), full, path.substring(API.length()), query != null,
							body, ex.getRequestHeaders(), "http://" + ex.getRequestHeaders().getFirst("Host"));
				}
			} else {
				reply = file(path);
			}
		} catch (Exception e) {
			reply = error(500, "Internal error: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** App Center's ingestion keeps the logs and answers as App Center does. */
	private Reply appCenter(String body) {
		JsonElement logs = parse(body).get("logs");
		if (logs == null || !logs.isJsonArray()) return new Reply(400, "application/json; charset=utf-8", "{}");
		for (JsonElement log : logs.getAsJsonArray()) {
			if (log.isJsonObject()) appCenterLogs.add(log.getAsJsonObject());
		}
		Map<String, Object> r = map("status", "Success", "validDiagnosticsIds", new ArrayList<>());
		r.put("throttledDiagnosticsIds", new ArrayList<>());
		r.put("correlationId", UUID.randomUUID().toString());
		return new Reply(200, "application/json; charset=utf-8", gson.toJson(r));
	}

	private Reply file(String path) throws IOException {
		if (DELIVERY_PATH.matcher(path).matches()) {
			deliveryHits.add(path);
			return new Reply(200, "text/plain; charset=utf-8", "OK");
		}
		Matcher m = FILTER_PATH.matcher(path);
		if (m.matches()) {
			File f = new File(filtersDir, (m.group(1) != null ? m.group(1) : m.group(2)) + ".txt");
			if (f.isFile()) {
				return new Reply(200, "text/plain; charset=utf-8", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			}
		}
		return new Reply(404, "text/plain; charset=utf-8", "Not found");
	}

	// region the port: plain HTTP, and TLS for App Center

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				pool.execute(() -> relay(client));
			} catch (IOException | java.util.concurrent.RejectedExecutionException e) {
				return;
			}
		}
	}

	/** Hands a connection to the HTTP server, decrypting it first when it opens with a TLS handshake record. */
	private void relay(Socket client) {
		try (Socket c = client; Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			int first = in.read();
			if (first < 0) return;
			InputStream seen = new ByteArrayInputStream(new byte[] {(byte) first});
			Socket peer = first == 0x16 ? tls().getSocketFactory().createSocket(c, seen, true) : c;
			InputStream peerIn = peer == c ? new SequenceInputStream(seen, in) : peer.getInputStream();
			OutputStream backOut = back.getOutputStream();
			pool.execute(() -> {
				try {
					peerIn.transferTo(backOut);
					back.shutdownOutput();
				} catch (IOException ignored) {
				}
			});
			back.getInputStream().transferTo(peer.getOutputStream());
			peer.close();
		} catch (IOException | java.util.concurrent.RejectedExecutionException ignored) {
		}
	}

	/** A key and a self-signed certificate for 127.0.0.1 (JDK providers named, whatever else is installed). */
	private static synchronized SSLContext tls() {
		if (tls != null) return tls;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
			generator.initialize(2048);
			KeyPair keys = generator.generateKeyPair();
			AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
			X500Name name = new X500Name("CN=127.0.0.1");
			V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
			tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(System.currentTimeMillis())));
			tbs.setSignature(algorithm);
			tbs.setIssuer(name);
			tbs.setSubject(name);
			tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))));
			tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365))));
			tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
			ExtensionsGenerator extensions = new ExtensionsGenerator();
			extensions.addExtension(Extension.subjectAlternativeName, false,
					new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
			tbs.setExtensions(extensions.generate());
			TBSCertificate unsigned = tbs.generateTBSCertificate();
			Signature signer = Signature.getInstance("SHA256withRSA", "SunRsaSign");
			signer.initSign(keys.getPrivate());
			signer.update(unsigned.getEncoded(ASN1Encoding.DER));
			byte[] der = new DERSequence(new ASN1Encodable[] {unsigned, algorithm, new DERBitString(signer.sign())})
					.getEncoded(ASN1Encoding.DER);
			Certificate certificate = CertificateFactory.getInstance("X.509", "SUN").generateCertificate(new ByteArrayInputStream(der));
			char[] password = "stub".toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
			store.load(null, null);
			store.setKeyEntry("stub", keys.getPrivate(), password, new Certificate[] {certificate});
			store.setCertificateEntry("stub-trusted", certificate);
			KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			km.init(store, password);
			TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			tm.init(store);
			SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
			context.init(km.getKeyManagers(), tm.getTrustManagers(), new SecureRandom());
			tls = context;
			return tls;
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalStateException("Could not make the stub server's certificate", e);
		}
	}

	// endregion

	// region account API

	private Reply api(String method, String full, String endpoint, boolean hasQuery, String body, Headers h, String base) {
		String time = h.getFirst("X-Time");
		String mac = h.getFirst("X-Token");
		if (time == null || mac == null) return error(401, "Missing request signature");
		String signedBody = "{}".equals(body) ? "" : body;
		// GET requests go without a body; a request class whose Gson form is not "{}" (one with
		// plain endpoint/method fields) signed that form instead.
		String getForm = "{\"endpoint\":\"" + full.substring(API.length()) + "\",\"method\":0}";
		Account caller = null;
		boolean anonymous = mac.equals(mac("", full, signedBody, time))
				|| ("GET".equals(method) && mac.equals(mac("", full, getForm, time)));
		if (!anonymous) {
			for (Map.Entry<String, Account> s : sessions.entrySet()) {
				if (mac.equals(mac(s.getKey(), full, signedBody, time))
						|| ("GET".equals(method) && mac.equals(mac(s.getKey(), full, getForm, time)))) {
					caller = s.getValue();
					break;
				}
			}
			if (caller == null) return error(401, "Invalid or expired session");
		}
		JsonObject json = parse(body);
		String route = method + " " + endpoint;

		// Open endpoints: no session needed.
		switch (route) {
			case "POST auth": {
				Account a = accounts.get(key(h.getFirst("X-EMAIL")));
				if (a == null || !a.passwordHash.equals(hash(a.salt, str(json, "password")))) {
					return error(401, "Incorrect email address or password");
				}
				return login(a);
			}
			case "POST auth/token":
			case "POST auth/web/token": {
				String t = str(json, "token");
				Account a = webTokens.remove(t);
				if (a == null) a = sessions.get(t);
				if (a == null) return error(401, "Invalid or expired token");
				return login(a);
			}
			case "GET auth/key":
			case "POST auth/enc":
				return error(400, "Encrypted login is not available");
			case "GET user/challenge":
				return ok(null, false, map("challengeToken", randomHex(16)));
			case "POST user/send-new-token": {
				Account a = accounts.get(key(str(json, "emailAddress")));
				if (a == null) return error(404, "No account with this email address");
				outbox.add("new-token:" + a.email);
				return ok(null, false, map("signupBrand", "android"));
			}
			default:
				if ("POST user".equals(route) && !hasQuery) return create(json);
		}

		if (caller == null) return error(401, "Not logged in");
		Account a = caller;
		switch (route) {
			case "GET user":
			case "POST user":   // SendUserRequest: user?fresh=1 with affiliate tracking
				return ok(a, false, user(a));
			case "PUT user": {  // ChangePasswordRequest: new password, optionally a new address
				String email = str(json, "email");
				if (!email.isEmpty() && !key(email).equals(key(a.email))) {
					if (!email.contains("@")) return error(400, "Please enter a valid email address");
					if (accounts.containsKey(key(email))) return error(409, "This email address is already registered");
					accounts.remove(key(a.email));
					a.email = email.trim();
					accounts.put(key(a.email), a);
				}
				String password = str(json, "password");
				if (password.isEmpty()) return error(400, "Please enter a password");
				a.salt = randomHex(8);
				a.passwordHash = hash(a.salt, password);
				touch(a);
				return ok(a, true, map("result", "success", "message", "Account updated"));
			}
			case "GET plan":
				return ok(a, true, plan(a));
			case "GET user/last-update":
				return ok(a, false, map("lastUpdateTime", a.lastUpdate, "recheckInterval", RECHECK_INTERVAL_SECONDS));
			case "GET user/delete": {
				accounts.remove(key(a.email));
				sessions.values().removeIf(acct -> acct == a);
				webTokens.values().removeIf(acct -> acct == a);
				return ok(null, false, map("result", "success", "message", "Account deleted"));
			}
			case "GET user/sso": {
				String sso = randomHex(16);
				Map<String, Object> r = map("token", sso, "ttl", SSO_TTL_SECONDS, "urlQuery", "logintoken=" + sso);
				r.put("home", base + "/");
				r.put("user", base + "/account?logintoken=" + sso);
				r.put("forgotPassword", base + "/forgot-password");
				r.put("help", base + "/help?logintoken=" + sso);
				r.put("upgrade", base + "/upgrade?logintoken=" + sso);
				return ok(a, false, r);
			}
			case "GET user/gift":
				return error(404, "No gift is available for this account");
			case "POST user/send-verify-link":
				outbox.add("verify-link:" + a.email);
				return ok(a, false, map("status", true));
			case "POST push/device-token": {  // AddDeviceTokenRequest: {"deviceToken": <push device token>}
				String t = str(json, "deviceToken");
				if (t.isEmpty()) return error(400, "Missing device token");
				if (!a.deviceTokens.contains(t)) a.deviceTokens.add(t);
				return ok(a, false, map("success", true));
			}
			case "GET auth/web/token/generate": {
				String t = randomHex(16);
				webTokens.put(t, a);
				return ok(a, false, map("token", t));
			}
			case "GET config":
				return ok(a, false, map("secret", a.secret, "cert", "", "licenceKey", ""));
			case "GET config/mobileBrowser":
				return ok(a, false, map("querySearch", "", "querySuggestion", ""));
			case "GET addon": {
				Map<String, Object> addons = new LinkedHashMap<>();
				addons.put("ADBLOC", map("name", "Ad Block", "active", paid(a), "currencySymbol", "$"));
				return ok(a, false, map("addons", addons));
			}
			case "GET variable":
				return ok(a, false, map("android_TrustPilotReview", "false"));
			case "GET push":
				return ok(a, false, map("authToken", randomHex(16), "ttl", SSO_TTL_SECONDS,
						"remainingTtl", (long) SSO_TTL_SECONDS, "channelName", "user-" + a.id));
			case "POST email/install-link": {
				String email = str(json, "email").trim();
				if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(400, "Please enter a valid email address");
				outbox.add("install-link:" + email);
				return ok(a, false, map("success", true));
			}
			case "POST databreach":
				return ok(a, false, map("breaches", new ArrayList<>()));
			case "GET experian":
				return ok(a, false, map("userEligible", false));
			case "POST billing/google-play":
				return error(400, "The purchase could not be verified");
			case "GET server":
			case "GET vpnaccount":
			case "GET vpnaccount/expiry":
			case "GET aviravpn":
			case "GET aviravpn/config":
			case "GET aviravpn/host":
			case "GET pangovpn":
			case "GET ipvanish/account":
			case "GET ipvanish/sdk-credentials":
				return error(400, "This service is not included in your plan");
			default:
				return error(404, "Unknown endpoint " + method + " " + full);
		}
	}

	/** CreateAccountRequest: {name, email, password, challengeToken, language, requestTrial}; no trial is granted. */
	private Reply create(JsonObject json) {
		String email = str(json, "email").trim();
		String password = str(json, "password");
		if (!email.contains("@") || password.isEmpty()) {
			return error(400, "Please enter a valid email address and password");
		}
		if (accounts.containsKey(key(email))) return error(409, "This email address is already registered");
		Account a = newAccount(str(json, "name"), email, password);
		return ok(a, true, map("result", "success", "authToken", newSession(a)));
	}

	private Reply login(Account a) {
		return ok(a, true, map("token", newSession(a)));
	}

	private Account newAccount(String name, String email, String password) {
		Account a = new Account(String.valueOf(nextId++), randomHex(16));
		a.name = name;
		a.email = email.trim();
		a.salt = randomHex(8);
		a.passwordHash = hash(a.salt, password);
		touch(a);
		accounts.put(key(a.email), a);
		return a;
	}

	private String newSession(Account a) {
		String t = randomHex(32);
		sessions.put(t, a);
		return t;
	}

	private Account existing(String email) {
		Account a = accounts.get(key(email));
		if (a == null) throw new IllegalArgumentException("No account " + email);
		return a;
	}

	/** Moves the account's last-update time (epoch seconds) strictly forward. */
	private void touch(Account a) {
		lastUpdateClock = Math.max(System.currentTimeMillis() / 1000L, lastUpdateClock + 1);
		a.lastUpdate = lastUpdateClock;
	}

	private static boolean paid(Account a) {
		return a.paidUntil > System.currentTimeMillis();
	}

	// endregion

	// region JSON shapes (GetUserResponse, GetPlanResponse, BaseResponse)

	private Map<String, Object> user(Account a) {
		Map<String, Object> u = map("id", a.id, "name", a.name, "email", a.email);
		u.put("displayEmail", a.email);
		u.put("isLicenced", paid(a));
		u.put("trials", new ArrayList<>());
		u.put("status", "active");
		u.put("initialScanSectionLimit", 300000);
		u.put("latLong", "");
		u.put("affId", "");
		u.put("groupUser", false);
		u.put("verified", false);
		return u;
	}

	private Map<String, Object> plan(Account a) {
		boolean paid = paid(a);
		Map<String, Object> p = map("name", paid ? "Premium" : "Free", "planCode", paid ? "ADBLOCK_PREMIUM" : "FREE");
		p.put("expiry", date(paid ? a.paidUntil : a.created));
		p.put("status", "active");
		p.put("discountPercentage", 0.0);
		p.put("preRenewalDiscount", 0.0);
		p.put("preRenewalEligible", false);
		p.put("trials", new ArrayList<>());
		p.put("availableServices", new LinkedHashMap<>());
		p.put("vpnDiscountPercentage", 0.0);
		p.put("pwdVaultDiscountPercentage", 0.0);
		p.put("adblockDiscountPercentage", 0.0);
		p.put("idProDiscount", 0.0);
		p.put("activeAddonPlanCodes", new ArrayList<>());
		return p;
	}

	/** Success envelope: data holds the caller's user (and plan) beside the typed response. */
	private Reply ok(Account a, boolean withPlan, Object response) {
		Map<String, Object> data = new LinkedHashMap<>();
		if (a != null) data.put("user", user(a));
		if (a != null && withPlan) data.put("plan", plan(a));
		data.put("response", response);
		data.put("i18n", new LinkedHashMap<>());
		Map<String, Object> body = map("meta", map("statusCode", 200, "statusMessage", "OK", "count", 1));
		body.put("data", data);
		body.put("messages", new ArrayList<>());
		return new Reply(200, "application/json; charset=utf-8", gson.toJson(body));
	}

	/** Refusal envelope: ApiRequests reads meta.statusMessage as the error text. */
	private Reply error(int status, String message) {
		Map<String, Object> body = map("meta", map("statusCode", status, "statusMessage", message));
		body.put("errorMessage", message);
		body.put("messages", Collections.singletonList(map("text", message, "type", "error")));
		return new Reply(status, "application/json; charset=utf-8", gson.toJson(body));
	}

	// endregion

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static JsonObject parse(String body) {
		try {
			JsonElement e = JsonParser.parseString(body);
			return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static String key(String email) {
		return email == null ? "" : email.trim().toLowerCase();
	}

	/** The app's Gson reads dates as "yyyy-MM-dd HH:mm:ss" in the default time zone. */
	private static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	private static String mac(String token, String path, String body, String time) {
		return sha256(token + ":" + path + ":" + body + ":" + time);
	}

	private static String hash(String salt, String password) {
		return sha256(salt + ":" + password);
	}

	private static String sha256(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
