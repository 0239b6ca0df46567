/*
 * Stand-in for the messenger server, which cannot be had here: a small HTTP server on 127.0.0.1,
 * at the port of the address that the string live_param names, with its state in memory. It
 * answers the app's form POSTs as the client code reads them (../shared/notes.md): accounts with
 * a confirmation code "sent by SMS" (printed on standard output), sign-in, contacts, daily SMS
 * quotas, messages queued between registered users, and the premium upgrade.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessengerServer {
    static final int FREE_SMS = 10;
    static final int FREE_REPLIES = 10;
    static final int PREMIUM_SMS = 100;

    static class Account {
        int uid;
        String cell, password, name, code, day;
        boolean confirmed, premium;
        int sentToday;
        final Map<Integer, String> groups = new LinkedHashMap<>();
        final Map<Integer, String[]> contacts = new LinkedHashMap<>(); // cid -> gid, number, name
        final Deque<String[]> inbox = new ArrayDeque<>();               // sender cell, name, id, text
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 1, nextCid = 1, nextMessage = 1;
    private HttpServer server;

    public MessengerServer start(String url) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(url).getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The code sent by SMS to a registered cell, as a reader of the server's output sees it. */
    public synchronized String codeSentTo(String cell) {
        return accounts.get(cell).code;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] reply = answer(form).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    synchronized String answer(Map<String, String> form) {
        if (form.containsKey("Registration")) {
            return register(form);
        }
        Account account = accounts.get(form.get("cell"));
        if (account == null || !account.password.equals(form.get("password"))) {
            return form.containsKey("Get_Signin") ? "id=-1" : "error";
        }
        if (form.containsKey("Confirmation")) {
            if (!account.code.equals(form.get("code"))) {
                return "wrong";
            }
            account.confirmed = true;
            return "confirmed";
        }
        if (form.containsKey("Get_Signin")) {
            return account.confirmed ? signIn(account) : "notconfirm";
        }
        if (form.containsKey("Contacts")) {
            return contacts(account, form);
        }
        if (form.containsKey("Send_SMS")) {
            return send(account, form.get("to"), form.get("msg"));
        }
        if (form.containsKey("Get_Reply")) {
            String[] message = account.inbox.poll();
            if (message == null) {
                return "f=-1";
            }
            return "f=+92" + message[0].substring(4) + "~n=" + message[1] + "~m=" + message[2] + ";"
                    + message[3] + "`q=" + limit(account);
        }
        if ("yes".equals(form.get("upgrade"))) {
            account.premium = true;
            return "success";
        }
        return "error";
    }

    private String register(Map<String, String> form) {
        String cell = form.get("cell");
        if (accounts.containsKey(cell)) {
            return "already";
        }
        Account account = new Account();
        account.uid = nextUid++;
        account.cell = cell;
        account.password = form.get("password");
        account.name = form.get("name");
        account.code = String.format("%04d", random.nextInt(10000));
        account.groups.put(1, "Friends");
        account.groups.put(2, "Family");
        account.groups.put(3, "Work");
        accounts.put(cell, account);
        System.out.println("SMS to " + cell + ": your confirmation code is " + account.code);
        return "newcreated";
    }

    private String signIn(Account account) {
        List<String> groups = new ArrayList<>();
        account.groups.forEach((id, name) -> groups.add("id=" + id + "~name=" + name));
        List<String> contacts = new ArrayList<>();
        account.contacts.forEach((cid, c) ->
                contacts.add("cid=" + cid + "~gid=" + c[0] + "~number=" + c[1] + "~name=" + c[2]));
        String limit = account.premium ? String.valueOf(PREMIUM_SMS) : FREE_SMS + "|" + FREE_REPLIES;
        String reply = "id=" + account.uid + "~name=" + account.name + "~limit=" + limit
                + "`" + String.join(",", groups)
                + "`" + (contacts.isEmpty() ? "-1" : String.join(",", contacts))
                + "`rq=" + (account.premium ? PREMIUM_SMS : FREE_REPLIES)
                + "`aq=" + smsLeft(account);
        if (!account.premium) {
            reply += "`msg=Free account: " + FREE_SMS + " SMS a day. Buy premium for more.";
        }
        return reply;
    }

    private String contacts(Account account, Map<String, String> form) {
        String opt = form.get("opt");
        if ("add".equals(opt)) {
            for (String[] c : account.contacts.values()) {
                if (c[1].equals(form.get("cmobile"))) {
                    return "already";
                }
            }
            int cid = nextCid++;
            account.contacts.put(cid, new String[]{form.get("gid"), form.get("cmobile"), form.get("cname")});
            return String.valueOf(cid);
        }
        Integer cid = Integer.valueOf(form.get("cid"));
        if (!account.contacts.containsKey(cid)) {
            return "error no such contact";
        }
        if ("update".equals(opt)) {
            account.contacts.put(cid, new String[]{form.get("gid"), form.get("cmobile"), form.get("cname")});
            return "updated";
        }
        if ("remove".equals(opt)) {
            account.contacts.remove(cid);
            return "removed";
        }
        return "error";
    }

    private String send(Account account, String to, String text) {
        int left = smsLeft(account);
        if (left <= 0) {
            return "quota";
        }
        account.sentToday++;
        // contacts hold the local form 03..., accounts the registered form 0092 3...
        String cell = to.startsWith("0") && !to.startsWith("00") ? "0092" + to.substring(1) : to;
        Account receiver = accounts.get(cell);
        if (receiver != null) {
            receiver.inbox.add(new String[]{account.cell, account.name, String.valueOf(nextMessage++), text});
        }
        return "q=" + (left - 1);
    }

    private int limit(Account account) {
        return account.premium ? PREMIUM_SMS : FREE_SMS;
    }

    private int smsLeft(Account account) {
        String today = LocalDate.now().toString();
        if (!today.equals(account.day)) {
            account.day = today;
            account.sentToday = 0;
        }
        return limit(account) - account.sentToday;
    }
}
