// A small stand-in for the app's REST API server, for running and testing the app here.
// This file holds the data (loaded from seed.json) and answers each API call from it.
package apiserver;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

final class Store {

    // ---- data; the public fields are bound from seed.json ----

    public static class Company { public String id, label, domain; }
    public static class Title { public String id, label; }
    public static class Location { public String id, label, city, state, country; }
    public static class Group { public String id, label, code; public List<String> members = new ArrayList<>(); }
    public static class Alert { public String id, company; }
    public static class Intro { public String from, target, message; public boolean bounty; public List<String> networks = new ArrayList<>(); }

    /** Anyone known to the server; a member is a person with a username. */
    public static class Person {
        public String id, firstName, lastName, nickname, company, title, location;
        public List<String> emails = new ArrayList<>(), phones = new ArrayList<>();
        public String username, password, verifyCode, device;
        public boolean verified;
        public List<String> contacts = new ArrayList<>(), friends = new ArrayList<>(), hidden = new ArrayList<>();
        public List<String> invitedBy = new ArrayList<>();
        public Map<String, String> keys = new HashMap<>(); // the member's uploaded address-book entries: key -> person id
        public Map<String, String> tags = new HashMap<>(); // phone or email -> the type the member gave it
        public List<Alert> alerts = new ArrayList<>();

        boolean member() { return username != null; }
        boolean active() { return username != null && verified; }
        String label() {
            String l = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
            return !l.isEmpty() ? l : !emails.isEmpty() ? emails.get(0) : "Unknown";
        }
    }

    public static class Seed {
        public List<Company> companies = new ArrayList<>();
        public List<Title> titles = new ArrayList<>();
        public List<Location> locations = new ArrayList<>();
        public List<Group> groups = new ArrayList<>();
        public List<Person> people = new ArrayList<>();
        public List<String> freemail = new ArrayList<>();
        public List<Intro> intros = new ArrayList<>();
    }

    /** One inbox or outbox item. Inbox items point to the requester's outbox item (link). */
    static class Message {
        String id, owner, box, type, from, target, text = "", status = "pending", link;
        boolean bounty, unread;
        int asked;
        long created = System.currentTimeMillis();
        List<Reply> replies = new ArrayList<>();
    }

    static class Reply { String id, member, text, date; boolean accepted; }

    static class Search { String id, term, alias; long at = System.currentTimeMillis(); }

    /** An answer the app reads as {"error":{"code":N,"message":"..."}}. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, Person> people = new LinkedHashMap<>();
    final Map<String, Company> companies = new LinkedHashMap<>();
    final Map<String, Title> titles = new LinkedHashMap<>();
    final Map<String, Location> locations = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Set<String> freemail = new HashSet<>();
    final Map<String, Message> messages = new LinkedHashMap<>();
    final Map<String, List<Search>> searches = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    private final String verifyBase;
    private int next = 1000;

    Store(byte[] seedJson, String verifyBase) throws Exception {
        this.verifyBase = verifyBase;
        Seed seed = JSON.readValue(seedJson, Seed.class);
        seed.companies.forEach(c -> companies.put(c.id, c));
        seed.titles.forEach(t -> titles.put(t.id, t));
        seed.locations.forEach(l -> locations.put(l.id, l));
        seed.groups.forEach(g -> groups.put(g.id, g));
        for (Person p : seed.people) {
            people.put(p.id, p);
            if (p.member() && !p.verified) p.verifyCode = randomHex(12); // the link mailed when they registered
        }
        seed.freemail.forEach(d -> freemail.add(d.toLowerCase(Locale.ROOT)));
        for (Intro i : seed.intros) {
            requestIntro(people.get(i.from), obj("id", i.target, "networks", i.networks, "message", i.message, "bounty", i.bounty));
        }
    }

    // ---- routing: path is relative to the API path, already percent-decoded ----

    Object api(String path, Map<String, String> q, Map<String, Object> b) {
        switch (path) {
            case "member/authenticate": return authenticate(b);
            case "member/register": return register(b);
            case "member/password_reminder": return reminder(b);
            case "member/resend_validation_email": return resendValidation(b);
            default:
        }
        if (path.startsWith("domain/")) return domain(path.substring(7));
        if (path.startsWith("member/verify/")) return verify(path.substring(14));

        Person u = people.get(tokens.get(q.getOrDefault("token", "")));
        if (u == null) throw new ApiError(13001, "Missing or unknown token; please log in again");

        switch (path) {
            case "session": return session(u, q.get("token"));
            case "member/profile": return profile(u);
            case "member/profile_update": return updateProfile(u, b);
            case "member/contact_index": return q.containsKey("offset") ? contactsByLetters(u, q.get("offset")) : contactIndex(u);
            case "member/contacts": return ownContacts(u, q.getOrDefault("param", ""));
            case "member/coworkers": return contacts(u, coworkers(u));
            case "member/add_friends": return addFriends(u, strs(b, "contacts"));
            case "member/invite": return invite(u, b);
            case "contact/hide": return hide(u, str(b, "key"), true);
            case "contact/unhide": return hide(u, str(b, "key"), false);
            case "contacts/snarf": return snarf(u, b);
            case "member/companies": return browse(u, "company");
            case "member/titles": return browse(u, "title");
            case "member/locations": return browse(u, "location");
            case "member/searches": return recentSearches(u);
            case "member/triggers": return u.alerts.stream().map(a -> alert(u, a)).collect(Collectors.toList());
            case "member/networks": return networks(u);
            case "network/subscribe": return subscribe(u, str(b, "code"));
            case "network/unsubscribe": return unsubscribe(u, str(b, "code"));
            case "messages/inbox": return box(u, "inbox");
            case "messages/outbox": return box(u, "outbox");
            case "message/request_intro": return requestIntro(u, b);
            case "messages/accept": return answer(u, str(b, "id"), str(b, "message"), true);
            case "messages/decline": return answer(u, str(b, "id"), str(b, "message"), false);
            case "message/delete": return deleteMessage(u, str(b, "id"));
            case "system/feedback": return feedback(u, b);
            default:
        }
        int slash = path.lastIndexOf('/');
        String head = path.startsWith("contacts/search/") ? "contacts/search/" : path.substring(0, slash + 1);
        String arg = path.substring(head.length());
        switch (head) {
            case "member/details/": return memberDetails(u, arg);
            case "contact/details/": return contact(u, person(arg));
            case "name_game/play/": return obj("contacts", contacts(u, common(u, person(arg))));
            case "member/unfriend/": return unfriend(u, arg);
            case "contacts/search/": return search(u, arg, q);
            case "member/create_trigger/": return createAlert(u, arg);
            case "member/delete_trigger/": return deleteAlert(u, arg);
            case "message/details/": return messageDetails(u, arg);
            case "device/update/": u.device = arg; return obj("device", arg);
            default: throw new ApiError(404, "Unknown endpoint: " + path);
        }
    }

    // ---- accounts ----

    private Map<String, Object> authenticate(Map<String, Object> b) {
        Map<?, ?> device = b.get("device") instanceof Map ? (Map<?, ?>) b.get("device") : b;
        Map<?, ?> creds = device.get("credentials") instanceof Map ? (Map<?, ?>) device.get("credentials") : device;
        Person p = byUsername(str(creds, "username"));
        if (p == null || !Objects.equals(p.password, str(creds, "password"))) {
            throw new ApiError(1100, "Wrong email or password");
        }
        if (!p.verified) return session(p, null); // the app then offers to resend the validation mail
        String token = randomHex(16);
        tokens.put(token, p.id);
        return session(p, token);
    }

    private Map<String, Object> session(Person p, String token) {
        Map<String, Object> member = obj("id", p.id, "label", p.label(), "username", p.username,
                "contacts", p.contacts.size(), "coworkers", coworkers(p).size(),
                "badges", obj("inbox", badge(p, "inbox"), "outbox", badge(p, "outbox")));
        return obj("token", token, "verified", p.verified, "device_uuid_override", "", "member", member);
    }

    private Map<String, Object> badge(Person p, String box) {
        List<Message> items = mine(p, box);
        return obj("unread", (int) items.stream().filter(m -> m.unread).count(), "total", items.size());
    }

    private Map<String, Object> register(Map<String, Object> b) {
        String username = lower(str(b, "username")), password = str(b, "password");
        if (username == null || !username.contains("@") || password == null || password.length() < 6) {
            throw new ApiError(400, "An email address and a password of at least 6 characters are needed");
        }
        if (byUsername(username) != null) throw new ApiError(2000, "A member with that email already exists");
        // Someone already in an address book becomes the member; else a new person.
        Person p = people.values().stream().filter(x -> !x.member() && x.emails.stream().anyMatch(username::equalsIgnoreCase))
                .findFirst().orElse(null);
        if (p == null) {
            p = new Person();
            p.id = nextId("p");
            p.emails.add(username);
            people.put(p.id, p);
        }
        if (notBlank(str(b, "firstName"))) p.firstName = str(b, "firstName").trim();
        if (notBlank(str(b, "lastName"))) p.lastName = str(b, "lastName").trim();
        if (p.company == null) p.company = companyByDomain(domainOf(username)).map(c -> c.id).orElse(null);
        p.username = username;
        p.password = password;
        p.verified = false;
        p.verifyCode = randomHex(12);
        mail(username, "Welcome " + p.label() + "! Verify your address: " + verifyLink(p));
        return obj("registered", true, "verified", false, "member", obj("id", p.id, "label", p.label(), "username", username));
    }

    String verifyLink(Person p) { return p.verifyCode == null ? null : verifyBase + p.verifyCode; }

    private Map<String, Object> verify(String code) {
        Person p = people.values().stream().filter(x -> code.equals(x.verifyCode)).findFirst()
                .orElseThrow(() -> new ApiError(650, "Unknown or used verification link"));
        p.verified = true;
        return obj("verified", true, "username", p.username);
    }

    private Map<String, Object> reminder(Map<String, Object> b) {
        Person p = byUsername(str(b, "username"));
        if (p == null) throw new ApiError(1900, "No member has that email");
        mail(p.username, "Password reminder: your password is \"" + p.password + "\"");
        return obj("sent", true);
    }

    private Map<String, Object> resendValidation(Map<String, Object> b) {
        Person p = byUsername(str(b, "username"));
        if (p == null) throw new ApiError(1900, "No member has that email");
        if (p.verified) return obj("sent", false, "verified", true);
        if (p.verifyCode == null) p.verifyCode = randomHex(12);
        mail(p.username, "Verify your address: " + verifyLink(p));
        return obj("sent", true, "verified", false);
    }

    private Map<String, Object> domain(String email) {
        String d = domainOf(email);
        if (freemail.contains(d)) return obj("type", "freemail", "domain", d);
        Optional<Company> c = companyByDomain(d);
        return obj("type", "business", "domain", d, "company", c.map(this::ref).orElse(null));
    }

    // ---- contacts ----

    /** A person as the viewer u sees them (api-contract §4.1). */
    Map<String, Object> contact(Person u, Person p) {
        Map<String, Object> m = obj("id", p.id, "label", p.label(), "firstName", nz(p.firstName), "lastName", nz(p.lastName),
                "name", obj("firstName", nz(p.firstName), "lastName", nz(p.lastName)), "nickname", p.nickname);
        Title t = titles.get(p.title);
        if (t != null) m.put("title", obj("id", t.id, "label", t.label));
        Company c = companies.get(p.company);
        if (c != null) m.put("organization", ref(c));
        Location l = locations.get(p.location);
        if (l != null) m.put("location", l.label);
        if (u == p || u.contacts.contains(p.id) || u.friends.contains(p.id)) {
            m.put("emails", methods(p, p.emails, "email"));
            m.put("phones", methods(p, p.phones, "phone"));
        }
        m.put("flags", obj("member", p.active() ? 1 : p.member() || !p.invitedBy.isEmpty() ? 0 : 2,
                "friend", u.friends.contains(p.id) ? 1 : friendRequestPending(u, p) ? 0 : 2));
        m.put("friendable", u != p && p.active() && !u.friends.contains(p.id));
        m.put("invitable", !p.emails.isEmpty() && !u.friends.contains(p.id));
        m.put("hidden", u.hidden.contains(p.id));
        m.put("networks", reach(u, p));
        return m;
    }

    private List<Map<String, Object>> methods(Person p, List<String> values, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            String v = values.get(i);
            out.add(obj("id", p.id + "-" + type + i, "label", v, "value", v, "type", p.tags.getOrDefault(v, type), "primary", i == 0,
                    "verified", p.verified && v.equalsIgnoreCase(p.username)));
        }
        return out;
    }

    List<Map<String, Object>> contacts(Person u, Collection<Person> list) {
        return list.stream().map(p -> contact(u, p)).collect(Collectors.toList());
    }

    Person person(String id) {
        Person p = people.get(id);
        if (p == null) throw new ApiError(650, "No such person: " + id);
        return p;
    }

    private List<Person> sorted(Collection<String> ids) {
        return ids.stream().map(people::get).filter(Objects::nonNull)
                .sorted(Comparator.comparing(p -> norm(p.label()))).collect(Collectors.toList());
    }

    private Map<String, Object> profile(Person u) {
        Map<String, Object> m = contact(u, u);
        m.put("username", u.username);
        return m;
    }

    private Map<String, Object> memberDetails(Person u, String id) {
        Person p = person(id);
        if (!p.member()) throw new ApiError(650, p.label() + " is not a member");
        return contact(u, p);
    }

    private static String letter(String label) {
        String n = norm(label).toUpperCase(Locale.ROOT);
        char c = n.isEmpty() ? '#' : n.charAt(0);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private List<Map<String, Object>> contactIndex(Person u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (char c = 'A'; c <= '['; c++) {
            String l = c == '[' ? "#" : String.valueOf(c);
            List<Person> in = sorted(u.contacts).stream().filter(p -> letter(p.label()).equals(l)).collect(Collectors.toList());
            out.add(obj("id", l, "contacts", in.size(), "members", (int) in.stream().filter(Person::active).count(),
                    "friends", (int) in.stream().filter(p -> u.friends.contains(p.id)).count()));
        }
        return out;
    }

    private List<Map<String, Object>> contactsByLetters(Person u, String offset) {
        Set<String> letters = new HashSet<>();
        for (String s : offset.split(",")) if (!s.trim().isEmpty()) letters.add(s.trim().toUpperCase(Locale.ROOT));
        return contacts(u, sorted(u.contacts).stream().filter(p -> letters.contains(letter(p.label()))).collect(Collectors.toList()));
    }

    private List<Map<String, Object>> ownContacts(Person u, String text) {
        return contacts(u, sorted(u.contacts).stream().filter(p -> matches(p, text)).collect(Collectors.toList()));
    }

    List<Person> coworkers(Person u) {
        if (u.company == null) return new ArrayList<>();
        return sorted(people.keySet()).stream().filter(p -> p != u && u.company.equals(p.company)).collect(Collectors.toList());
    }

    private Collection<Person> common(Person u, Person other) {
        return sorted(u.contacts).stream().filter(p -> p != other && other.contacts.contains(p.id)).collect(Collectors.toList());
    }

    private Map<String, Object> hide(Person u, String id, boolean hide) {
        if (id == null || !u.contacts.contains(id)) throw new ApiError(650, "Not one of your contacts: " + id);
        u.hidden.remove(id);
        if (hide) u.hidden.add(id);
        return obj("id", id, "hidden", hide);
    }

    private Map<String, Object> addFriends(Person u, List<String> ids) {
        int n = 0;
        for (String id : ids) {
            Person p = people.get(id);
            if (p == null || p == u || !p.active() || u.friends.contains(id) || friendRequestPending(u, p)) continue;
            Message out = newMessage(u, "outbox", "FriendRequest", u, p, "");
            out.asked = 1;
            newMessage(p, "inbox", "FriendRequest", u, p, "").link = out.id;
            notify(p, u.label() + " wants to be your friend");
            n++;
        }
        return obj("requested", n);
    }

    private boolean friendRequestPending(Person a, Person b) {
        return messages.values().stream().anyMatch(m -> m.type.equals("FriendRequest") && m.box.equals("outbox")
                && m.replies.isEmpty() && (m.owner.equals(a.id) && m.target.equals(b.id) || m.owner.equals(b.id) && m.target.equals(a.id)));
    }

    private Map<String, Object> unfriend(Person u, String id) {
        Person p = person(id);
        if (!u.friends.contains(id)) throw new ApiError(650, p.label() + " is not your friend");
        u.friends.remove(p.id);
        p.friends.remove(u.id);
        return obj("id", id, "friend", false);
    }

    private Map<String, Object> invite(Person u, Map<String, Object> b) {
        if (Boolean.TRUE.equals(b.get("preview"))) {
            mail(u.username, "Preview: " + inviteText(u));
            return obj("preview", true, "sentTo", u.username);
        }
        int n = 0;
        for (String id : strs(b, "contacts")) {
            Person p = people.get(id);
            if (p == null || p.member() || p.emails.isEmpty()) continue;
            if (!p.invitedBy.contains(u.id)) p.invitedBy.add(u.id);
            mail(p.emails.get(0), inviteText(u));
            n++;
        }
        return obj("invited", n);
    }

    private static String inviteText(Person u) { return u.label() + " invites you to join and share introductions."; }

    /** Address-book upload: each contact is matched to the person its key gave before, else to a known person by email, else added. */
    private Map<String, Object> snarf(Person u, Map<String, Object> b) {
        int added = 0;
        Object list = b.get("contacts");
        for (Object o : list instanceof List ? (List<?>) list : Collections.emptyList()) {
            if (!(o instanceof Map)) continue;
            Map<?, ?> c = (Map<?, ?>) o;
            List<String> emails = labels(c.get("emails"));
            Person p = people.get(u.keys.get(str(c, "key")));
            if (p == null) p = people.values().stream().filter(x -> x.emails.stream().anyMatch(e -> emails.stream().anyMatch(e::equalsIgnoreCase)))
                    .findFirst().orElse(null);
            if (p == null) {
                p = new Person();
                p.id = nextId("p");
                p.firstName = str(c, "firstName");
                p.lastName = str(c, "lastName");
                if (!notBlank(p.firstName) && !notBlank(p.lastName)) p.firstName = str(c, "label");
                p.emails.addAll(emails);
                p.phones.addAll(labels(c.get("phones")));
                p.title = titleNamed(str(c, "title"));
                p.company = companyNamed(str(c, "organization"));
                if (p.company == null && !emails.isEmpty()) p.company = companyByDomain(domainOf(emails.get(0))).map(x -> x.id).orElse(null);
                if (!notBlank(p.firstName) && !notBlank(p.lastName) && emails.isEmpty()) continue;
                people.put(p.id, p);
            }
            if (str(c, "key") != null) u.keys.put(str(c, "key"), p.id);
            if (p != u && !u.contacts.contains(p.id)) {
                u.contacts.add(p.id);
                added++;
            }
        }
        System.out.println("[snarf] " + u.username + " uploaded " + (list instanceof List ? ((List<?>) list).size() : 0) + " contacts, " + added + " new to them");
        return obj("added", added, "contacts", u.contacts.size());
    }

    private Map<String, Object> updateProfile(Person u, Map<String, Object> b) {
        Set<String> gone = new HashSet<>();
        for (String id : strs(b, "delete")) {
            List<Map<String, Object>> all = new ArrayList<>(methods(u, u.emails, "email"));
            all.addAll(methods(u, u.phones, "phone"));
            all.stream().filter(m -> m.get("id").equals(id)).forEach(m -> gone.add((String) m.get("value")));
        }
        if (notBlank(str(b, "firstName"))) u.firstName = str(b, "firstName").trim();
        if (notBlank(str(b, "lastName"))) u.lastName = str(b, "lastName").trim();
        if (b.containsKey("nickname")) u.nickname = str(b, "nickname");
        if (b.containsKey("title")) u.title = titleNamed(str(b, "title"));
        if (b.containsKey("organization")) u.company = companyNamed(str(b, "organization"));
        if (b.containsKey("emails")) {
            List<String> emails = new ArrayList<>(Collections.singletonList(u.username));
            labels(b.get("emails")).stream().filter(e -> !e.equalsIgnoreCase(u.username)).forEach(emails::add);
            u.emails = emails;
        }
        if (b.containsKey("phones")) u.phones = labels(b.get("phones"));
        for (String k : new String[] {"emails", "phones"}) { // the types given to them
            for (Object o : b.get(k) instanceof List ? (List<?>) b.get(k) : Collections.emptyList()) {
                Map<?, ?> m = o instanceof Map ? (Map<?, ?>) o : Collections.emptyMap();
                if (notBlank(str(m, "label")) && notBlank(str(m, "tag"))) u.tags.put(str(m, "label").trim(), str(m, "tag"));
            }
        }
        u.emails.removeIf(e -> gone.contains(e) && !e.equalsIgnoreCase(u.username));
        u.phones.removeIf(gone::contains);
        return profile(u);
    }

    // ---- reach: through which networks the viewer can get to a person ----

    /** The networks a member belongs to besides their own contacts: company, friends, groups. */
    private List<String> networkIds(Person u) {
        List<String> ids = new ArrayList<>();
        if (companies.containsKey(u.company)) ids.add(u.company);
        ids.add("friends");
        groups.values().stream().filter(g -> g.members.contains(u.id)).forEach(g -> ids.add(g.id));
        return ids;
    }

    /** The other active members of one of u's networks. */
    private List<Person> via(Person u, String networkId) {
        Collection<String> ids = networkId.equals("friends") ? u.friends
                : groups.containsKey(networkId) ? groups.get(networkId).members
                : networkId.equals(u.company) ? coworkers(u).stream().map(p -> p.id).collect(Collectors.toList())
                : Collections.emptyList();
        return ids.stream().map(people::get).filter(p -> p != null && p != u && p.active()).collect(Collectors.toList());
    }

    private static boolean knows(Person f, Person p) { return f != p && f.contacts.contains(p.id) && !f.hidden.contains(p.id); }

    private Map<String, Object> network(String id, String type, String label, int members, int contacts) {
        return obj("id", id, "label", label, "type", type, "numberOfMembers", members, "numberOfContacts", contacts);
    }

    private String networkLabel(String id) {
        return id.equals("friends") ? "Friends" : groups.containsKey(id) ? groups.get(id).label : companies.get(id).label;
    }

    private String networkType(String id) {
        return id.equals("friends") ? "friend" : groups.containsKey(id) ? "group" : "organization";
    }

    List<Map<String, Object>> reach(Person u, Person p) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (u == p) return out;
        if (u.contacts.contains(p.id)) out.add(network("personal", "personal", "My contacts", 0, 1));
        for (String id : networkIds(u)) {
            int n = (int) via(u, id).stream().filter(f -> knows(f, p)).count();
            if (n > 0) out.add(network(id, networkType(id), networkLabel(id), n, n));
        }
        return out;
    }

    /** Everyone u can reach: own contacts plus those known by the members of u's networks. */
    List<Person> reachable(Person u) {
        Set<String> ids = new LinkedHashSet<>(u.contacts);
        for (String id : networkIds(u)) {
            for (Person f : via(u, id)) f.contacts.stream().filter(c -> !f.hidden.contains(c)).forEach(ids::add);
        }
        ids.remove(u.id);
        return sorted(ids);
    }

    private List<Map<String, Object>> networks(Person u) {
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(network("personal", "personal", "My contacts", (int) sorted(u.contacts).stream().filter(Person::active).count(), u.contacts.size()));
        for (String id : networkIds(u)) out.add(networkOf(u, id));
        return out;
    }

    private Map<String, Object> networkOf(Person u, String id) {
        List<Person> members = via(u, id);
        Set<String> known = new HashSet<>();
        members.forEach(f -> known.addAll(f.contacts));
        return network(id, networkType(id), networkLabel(id), members.size(), known.size());
    }

    private Map<String, Object> subscribe(Person u, String code) {
        Group g = groups.values().stream().filter(x -> code != null && x.code.equalsIgnoreCase(code.trim())).findFirst()
                .orElseThrow(() -> new ApiError(650, "No group has the code " + code));
        if (!g.members.contains(u.id)) g.members.add(u.id);
        return networkOf(u, g.id);
    }

    private Map<String, Object> unsubscribe(Person u, String idOrCode) {
        Group g = groups.values().stream().filter(x -> x.id.equals(idOrCode) || x.code.equalsIgnoreCase(String.valueOf(idOrCode)))
                .findFirst().orElse(null);
        if (g == null || !g.members.remove(u.id)) throw new ApiError(650, "You are not in the group " + idOrCode);
        return obj("id", g.id, "label", g.label, "left", true);
    }

    // ---- search and browse ----

    private boolean matches(Person p, String text) {
        Title t = titles.get(p.title);
        Company c = companies.get(p.company);
        Location l = locations.get(p.location);
        String hay = norm(String.join(" ", p.label(), nz(p.nickname), t == null ? "" : t.label, c == null ? "" : c.label,
                l == null ? "" : l.label, String.join(" ", p.emails)));
        for (String w : norm(text).split("\\s+")) if (!hay.contains(w)) return false;
        return true;
    }

    private List<Person> find(Person u, String query) {
        String q = query.trim();
        String[] kinds = {"company_id:", "title_id:", "location_id:"};
        for (String k : kinds) {
            if (q.startsWith(k)) {
                String id = q.substring(k.length()).trim();
                return reachable(u).stream().filter(p -> id.equals(k.startsWith("company") ? p.company
                        : k.startsWith("title") ? p.title : p.location)).collect(Collectors.toList());
            }
        }
        return reachable(u).stream().filter(p -> matches(p, q)).collect(Collectors.toList());
    }

    private List<Map<String, Object>> search(Person u, String query, Map<String, String> q) {
        int offset = Math.max(0, number(q.get("offset"), 0)), limit = Math.max(0, number(q.get("limit"), 10_000));
        List<Person> found = find(u, query);
        if (offset == 0) remember(u, query.trim());
        return contacts(u, found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + limit)));
    }

    private void remember(Person u, String term) {
        List<Search> list = searches.computeIfAbsent(u.id, k -> new ArrayList<>());
        list.removeIf(s -> s.term.equals(term));
        Search s = new Search();
        s.id = nextId("s");
        s.term = term;
        s.alias = term;
        if (term.startsWith("company_id:")) s.alias = Optional.ofNullable(companies.get(term.substring(11))).map(c -> c.label).orElse(term);
        if (term.startsWith("title_id:")) s.alias = Optional.ofNullable(titles.get(term.substring(9))).map(c -> c.label).orElse(term);
        if (term.startsWith("location_id:")) s.alias = Optional.ofNullable(locations.get(term.substring(12))).map(c -> c.label).orElse(term);
        list.add(0, s);
        if (list.size() > 20) list.remove(20);
    }

    private List<Map<String, Object>> recentSearches(Person u) {
        return searches.getOrDefault(u.id, Collections.emptyList()).stream()
                .map(s -> obj("id", s.id, "term", s.term, "alias", s.alias, "age", age(s.at))).collect(Collectors.toList());
    }

    /** Companies, titles or locations of the people u can reach, with how many each has. */
    private List<Map<String, Object>> browse(Person u, String kind) {
        Map<String, Integer> counts = new HashMap<>();
        for (Person p : reachable(u)) {
            String id = kind.equals("company") ? p.company : kind.equals("title") ? p.title : p.location;
            if (id != null) counts.merge(id, 1, Integer::sum);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        counts.forEach((id, n) -> {
            if (kind.equals("company") && companies.containsKey(id)) out.add(obj("id", id, "label", companies.get(id).label, "count", n));
            if (kind.equals("title") && titles.containsKey(id)) out.add(obj("id", id, "label", titles.get(id).label, "count", n));
            Location l = locations.get(id);
            if (kind.equals("location") && l != null) {
                out.add(obj("id", id, "label", l.label, "city", l.city, "state", l.state, "country", l.country, "type", "city", "count", n));
            }
        });
        out.sort(Comparator.comparing((Map<String, Object> m) -> -(Integer) m.get("count")).thenComparing(m -> (String) m.get("label")));
        return out;
    }

    /** The company type-ahead: companies whose name or domain holds the text, name prefixes first. */
    Map<String, Object> autocomplete(String text) {
        String t = norm(text).trim();
        List<Map<String, Object>> list = companies.values().stream()
                .filter(c -> !t.isEmpty() && (norm(c.label).contains(t) || nz(c.domain).contains(t)))
                .sorted(Comparator.comparing((Company c) -> !norm(c.label).startsWith(t)).thenComparing(c -> c.label))
                .limit(10).map(c -> obj("id", c.id, "label", c.label, "domain", c.domain,
                        "count", (int) people.values().stream().filter(p -> c.id.equals(p.company)).count()))
                .collect(Collectors.toList());
        return obj("companies", list);
    }

    // ---- alerts (the app calls them triggers) ----

    private Map<String, Object> alert(Person u, Alert a) {
        Company c = companies.get(a.company);
        int matches = (int) reachable(u).stream().filter(p -> a.company.equals(p.company)).count();
        return obj("id", a.id, "label", c.label, "company", obj("id", c.id, "label", c.label, "count", matches), "matches", matches);
    }

    private Map<String, Object> createAlert(Person u, String idOrDomain) {
        Company c = companies.get(idOrDomain);
        if (c == null) {
            String d = domainOf(idOrDomain).replaceFirst("^www\\.", "");
            if (!d.contains(".")) throw new ApiError(400, "Not a company id or a domain: " + idOrDomain);
            c = companyByDomain(d).orElse(null);
            if (c == null) {
                c = new Company();
                c.id = nextId("c");
                c.label = d;
                c.domain = d;
                companies.put(c.id, c);
            }
        }
        String cid = c.id;
        Alert a = u.alerts.stream().filter(x -> x.company.equals(cid)).findFirst().orElse(null);
        if (a == null) {
            a = new Alert();
            a.id = nextId("a");
            a.company = cid;
            u.alerts.add(a);
        }
        return alert(u, a);
    }

    private Map<String, Object> deleteAlert(Person u, String id) {
        if (!u.alerts.removeIf(a -> a.id.equals(id))) throw new ApiError(650, "No alert " + id);
        return obj("id", id, "deleted", true);
    }

    // ---- messages ----

    private Message newMessage(Person owner, String box, String type, Person from, Person target, String text) {
        Message m = new Message();
        m.id = nextId("m");
        m.owner = owner.id;
        m.box = box;
        m.type = type;
        m.from = from.id;
        m.target = target.id;
        m.text = text == null ? "" : text;
        m.unread = box.equals("inbox");
        messages.put(m.id, m);
        return m;
    }

    private List<Message> mine(Person u, String box) {
        List<Message> out = messages.values().stream().filter(m -> m.owner.equals(u.id) && m.box.equals(box)).collect(Collectors.toList());
        Collections.reverse(out);
        return out;
    }

    private List<Map<String, Object>> box(Person u, String box) {
        return mine(u, box).stream().map(m -> message(u, m)).collect(Collectors.toList());
    }

    private String status(Message m) {
        if (m.box.equals("inbox")) return m.status;
        if (m.replies.stream().anyMatch(r -> r.accepted)) return "accepted";
        return m.replies.size() < m.asked ? "pending" : "declined";
    }

    /** A message as its owner sees it (api-contract §4.8). */
    private Map<String, Object> message(Person u, Message m) {
        Person from = people.get(m.from), target = people.get(m.target);
        boolean friend = m.type.equals("FriendRequest"), inbox = m.box.equals("inbox");
        int accepted = (int) m.replies.stream().filter(r -> r.accepted).count();
        Map<String, Object> header = obj("status", status(m), "unread", m.unread, "age", age(m.created));
        if (!inbox) {
            header.put("accepted", accepted);
            header.put("declined", m.replies.size() - accepted);
            header.put("pending", Math.max(0, m.asked - m.replies.size()));
        }
        String subject = friend ? (inbox ? from.label() + " wants to be your friend" : "Friend request to " + target.label())
                : "Introduction to " + target.label();
        Map<String, Object> out = obj("id", m.id, "type", m.type, "subject", subject, "message", m.text, "header", header,
                "curated", false, "bounty", m.bounty, "sender", contact(u, from));
        if (!(friend && inbox)) out.put("target", contact(u, target));
        if (inbox && !friend) out.put("name_game", common(u, from).size());
        out.put("accepted", m.replies.stream().filter(r -> r.accepted).map(r -> reply(u, r)).collect(Collectors.toList()));
        out.put("declined", m.replies.stream().filter(r -> !r.accepted).map(r -> reply(u, r)).collect(Collectors.toList()));
        return out;
    }

    private Map<String, Object> reply(Person u, Reply r) {
        return obj("id", r.id, "message", r.text, "date", r.date, "member", contact(u, people.get(r.member)));
    }

    private Message owned(Person u, String id) {
        Message m = messages.get(id);
        if (m == null || !m.owner.equals(u.id)) throw new ApiError(650, "No message " + id);
        return m;
    }

    private Map<String, Object> messageDetails(Person u, String id) {
        Message m = owned(u, id);
        m.unread = false;
        return message(u, m);
    }

    /** Asks the members of the chosen networks who know the target; each gets an inbox item. */
    Map<String, Object> requestIntro(Person u, Map<String, Object> b) {
        Person t = person(str(b, "id"));
        if (t == u) throw new ApiError(400, "You cannot ask for an introduction to yourself");
        String text = nz(str(b, "message"));
        Set<Person> helpers = new LinkedHashSet<>();
        for (String id : strs(b, "networks")) {
            if (networkIds(u).contains(id)) via(u, id).stream().filter(f -> knows(f, t)).forEach(helpers::add);
        }
        if (helpers.isEmpty()) throw new ApiError(400, "No one in the chosen networks knows " + t.label());
        for (Message m : mine(u, "outbox")) { // a retried request is answered with the first one
            if (m.type.equals("Introduction") && m.target.equals(t.id) && m.text.equals(text) && m.replies.isEmpty()
                    && System.currentTimeMillis() - m.created < 120_000) return message(u, m);
        }
        Message out = newMessage(u, "outbox", "Introduction", u, t, text);
        out.bounty = Boolean.TRUE.equals(b.get("bounty"));
        out.asked = helpers.size();
        for (Person f : helpers) {
            Message in = newMessage(f, "inbox", "Introduction", u, t, text);
            in.bounty = out.bounty;
            in.link = out.id;
            notify(f, u.label() + " asks you to introduce them to " + t.label());
        }
        return message(u, out);
    }

    private Map<String, Object> answer(Person u, String id, String text, boolean accept) {
        Message m = owned(u, id);
        String status = accept ? "accepted" : "declined";
        if (!m.box.equals("inbox")) throw new ApiError(400, "Only received requests can be answered");
        if (m.status.equals(status)) return message(u, m); // a retried answer
        if (!m.status.equals("pending")) throw new ApiError(400, "This request was already " + m.status);
        Reply r = new Reply();
        r.id = nextId("r");
        r.member = u.id;
        r.text = nz(text);
        r.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        r.accepted = accept;
        m.status = status;
        m.unread = false;
        m.replies.add(r);
        Message out = messages.get(m.link);
        if (out != null) {
            out.replies.add(r);
            out.unread = true;
        }
        Person from = people.get(m.from);
        if (accept && m.type.equals("FriendRequest") && !u.friends.contains(from.id)) {
            u.friends.add(from.id);
            from.friends.add(u.id);
        }
        notify(from, u.label() + " " + status + " your " + (m.type.equals("FriendRequest") ? "friend request" : "request"));
        return message(u, m);
    }

    private Map<String, Object> deleteMessage(Person u, String id) {
        messages.remove(owned(u, id).id);
        return obj("id", id, "deleted", true);
    }

    private Map<String, Object> feedback(Person u, Map<String, Object> b) {
        feedback.add(obj("member", u.id, "subject", str(b, "subject"), "message", str(b, "message"), "at", new Date().toString()));
        System.out.println("[feedback] from " + u.username + ": " + str(b, "subject") + ": " + str(b, "message"));
        return obj("received", true, "count", feedback.size());
    }

    // ---- helpers ----

    Person byUsername(String username) {
        if (username == null) return null;
        return people.values().stream().filter(p -> username.trim().equalsIgnoreCase(p.username)).findFirst().orElse(null);
    }

    private Optional<Company> companyByDomain(String domain) {
        return companies.values().stream().filter(c -> c.domain != null && c.domain.equalsIgnoreCase(domain)).findFirst();
    }

    private String companyNamed(String label) {
        if (!notBlank(label)) return null;
        Company c = companies.values().stream().filter(x -> x.label.equalsIgnoreCase(label.trim())).findFirst().orElse(null);
        if (c == null) {
            c = new Company();
            c.id = nextId("c");
            c.label = label.trim();
            companies.put(c.id, c);
        }
        return c.id;
    }

    private String titleNamed(String label) {
        if (!notBlank(label)) return null;
        Title t = titles.values().stream().filter(x -> x.label.equalsIgnoreCase(label.trim())).findFirst().orElse(null);
        if (t == null) {
            t = new Title();
            t.id = nextId("t");
            t.label = label.trim();
            titles.put(t.id, t);
        }
        return t.id;
    }

    private Map<String, Object> ref(Company c) { return obj("id", c.id, "label", c.label); }

    private static String domainOf(String email) { return lower(email.substring(email.lastIndexOf('@') + 1).trim()); }

    /**
     * Only prints the mail to standard output, while the app's own server sends it as email; tests
     * that need the verification link get it through ApiServer.verificationLink.
     */
    private static void mail(String to, String text) { System.out.println("[mail] to " + to + ": " + text); }

    /**
     * Only prints the push text to standard output, keyed by username; the device id stored by
     * device/update is never used here, while the app's own server pushes to that device.
     */
    private static void notify(Person p, String text) { System.out.println("[push] to " + p.username + ": " + text); }

    private String nextId(String prefix) { return prefix + (++next); }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String age(long at) {
        long min = (System.currentTimeMillis() - at) / 60_000;
        if (min < 1) return "just now";
        if (min < 60) return min + (min == 1 ? " minute ago" : " minutes ago");
        if (min < 60 * 24) return min / 60 + (min < 120 ? " hour ago" : " hours ago");
        return min / 1440 + (min < 2880 ? " day ago" : " days ago");
    }

    /** Lower case without accents, for matching and sorting. */
    static String norm(String s) {
        return Normalizer.normalize(nz(s), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static int number(String s, int dflt) {
        try { return s == null ? dflt : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    private static List<String> labels(Object list) {
        List<String> out = new ArrayList<>();
        for (Object o : list instanceof List ? (List<?>) list : Collections.emptyList()) {
            Object v = o instanceof Map ? Optional.ofNullable(((Map<?, ?>) o).get("label")).orElse(((Map<?, ?>) o).get("value")) : o;
            if (v != null && notBlank(v.toString())) out.add(v.toString().trim());
        }
        return out;
    }

    static String str(Map<?, ?> b, String key) { Object v = b.get(key); return v == null ? null : String.valueOf(v); }

    static List<String> strs(Map<?, ?> b, String key) {
        List<String> out = new ArrayList<>();
        Object v = b.get(key);
        for (Object o : v instanceof List ? (List<?>) v : Collections.emptyList()) if (o != null) out.add(String.valueOf(o));
        return out;
    }

    private static String lower(String s) { return s == null ? null : s.trim().toLowerCase(Locale.ROOT); }

    private static String nz(String s) { return s == null ? "" : s; }

    private static boolean notBlank(String s) { return s != null && !s.trim().isEmpty(); }

    /** A JSON object from key/value pairs; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
