// The app's backend replacement for local runs and tests (not part of the app): its in-memory state,
// loaded at start from the seed file (stubs/server/seed.txt), the token checks, and the JSON views of
// users, questions, comments and news that the app's parsers read.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

final class Store {

	static final class User {
		int id, sex, reputation, score, contributions;
		String login, email, pass, name = "", firstname = "", dob = "", country = "", job = "", inscription, about = "";
		long fbId;
		byte[] picture;
		final Set<Integer> subscriptions = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(), badges = new TreeSet<>();
	}

	static final class Question {
		int id, good, npos, nneg, ndk, category, valid, rate, hasComment;
		final int[] warn = new int[5];
		String locale, poster, date, title, question, a1, a2, a3, difficulty, info, sources, headerDir = "";
		boolean suspended;
	}

	static final class Comment {
		int id, questionId, rate, flag;
		String author, date, text;
	}

	static final class News {
		int id, code, src, dest, questionId, category;
		String date;
	}

	static final class Category {
		int id, rgb;
		String name, pic;
	}

	static final class SearchImage {
		String slug, title;
		int rgb;
		final Set<String> words = new LinkedHashSet<>();
	}

	final Map<Integer, User> users = new TreeMap<>();
	final Map<Integer, Category> categories = new TreeMap<>();
	final Map<Integer, Question> questions = new TreeMap<>();
	final Map<Integer, Comment> comments = new TreeMap<>();
	final List<News> news = new ArrayList<>();
	final Map<Integer, String> badges = new TreeMap<>();
	final List<SearchImage> images = new ArrayList<>();
	/** live tokens and tokens the server revoked (token -> user id) */
	final Map<String, Integer> tokens = new HashMap<>(), revoked = new HashMap<>();
	/** reporter id -> reported user ids */
	final Map<Integer, Set<Integer>> reports = new HashMap<>();
	/** user id -> favourite question ids, in the order added */
	final Map<Integer, LinkedHashSet<Integer>> favorites = new HashMap<>();
	/** "user:question" -> vote (1, 0, -1) */
	final Map<String, Integer> votes = new HashMap<>();
	/** "user:question" -> has_warn_1..4 flags (index 1..4) */
	final Map<String, int[]> warns = new HashMap<>();
	/** "user:comment" -> {is_rated, is_flagged} */
	final Map<String, boolean[]> commentActions = new HashMap<>();
	/** question id -> uploaded banner bytes */
	final Map<Integer, byte[]> headers = new HashMap<>();

	private final SecureRandom random = new SecureRandom();

	// ------------------------------------------------------------------ seed

	static Store load(Path seed) throws Exception {
		Store s = new Store();
		int lineNo = 0;
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			lineNo++;
			if (line.isBlank() || line.trim().startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			try {
				s.record(f);
			} catch (RuntimeException e) {
				throw new IllegalArgumentException(seed + ":" + lineNo + ": " + e, e);
			}
		}
		s.deriveNews();
		for (User u : s.users.values()) u.contributions = (int) s.questions.values().stream().filter(q -> q.poster.equalsIgnoreCase(u.login)).count();
		System.out.println("stubserver: seed loaded: " + s.users.size() + " users, " + s.categories.size() + " categories, "
				+ s.questions.size() + " questions, " + s.comments.size() + " comments, " + s.news.size() + " news, "
				+ s.images.size() + " search images");
		return s;
	}

	private void record(String[] f) {
		switch (f[0]) {
		case "user": {
			User u = new User();
			u.id = i(f[1]); u.login = f[2]; u.email = f[3]; u.pass = f[4].toLowerCase(); u.sex = i(f[5]);
			u.name = f[6]; u.firstname = f[7]; u.dob = f[8]; u.country = f[9]; u.job = f[10]; u.inscription = f[11];
			u.about = f[12]; u.reputation = i(f[13]); u.score = i(f[14]); u.fbId = Long.parseLong(f[15]);
			users.put(u.id, u);
			break;
		}
		case "category": {
			Category c = new Category();
			c.id = i(f[1]); c.name = f[2]; c.pic = f[3]; c.rgb = Integer.parseInt(f[4], 16);
			categories.put(c.id, c);
			break;
		}
		case "question": {
			Question q = new Question();
			q.id = i(f[1]); q.locale = f[2]; q.poster = f[3]; q.date = f[4]; q.category = i(f[5]); q.difficulty = f[6];
			q.good = i(f[7]); q.title = f[8]; q.question = f[9]; q.a1 = f[10]; q.a2 = f[11]; q.a3 = f[12]; q.info = f[13];
			q.sources = f[14]; q.valid = i(f[15]); q.rate = i(f[16]); q.npos = i(f[17]); q.nneg = i(f[18]); q.ndk = i(f[19]);
			questions.put(q.id, q);
			break;
		}
		case "comment": {
			Comment c = new Comment();
			c.id = i(f[1]); c.questionId = i(f[2]); c.author = f[3]; c.date = f[4]; c.rate = i(f[5]); c.flag = i(f[6]); c.text = f[7];
			comments.put(c.id, c);
			questions.get(c.questionId).hasComment = 1;
			break;
		}
		case "follow": users.get(i(f[1])).subscriptions.add(i(f[2])); break;
		case "block": users.get(i(f[1])).blocked.add(i(f[2])); break;
		case "badge": badges.put(i(f[1]), f[2]); break;
		case "user_badge": users.get(i(f[1])).badges.add(i(f[2])); break;
		case "favorite": favorites.computeIfAbsent(i(f[1]), k -> new LinkedHashSet<>()).add(i(f[2])); break;
		case "image": {
			SearchImage im = new SearchImage();
			im.slug = f[1]; im.rgb = Integer.parseInt(f[2], 16); im.title = f[3];
			im.words.addAll(words(f[3] + " " + f[4]));
			images.add(im);
			break;
		}
		default: throw new IllegalArgumentException("unknown record " + f[0]);
		}
	}

	/** News of the seeded events: sign-ups, posts and comments, in date order (ids ascending). */
	private void deriveNews() {
		List<News> all = new ArrayList<>();
		for (User u : users.values()) all.add(newsItem(u.inscription, 2, u.id, 0, 0, 0));
		for (Question q : questions.values()) {
			User poster = byLogin(q.poster);
			all.add(newsItem(q.date, 0, poster == null ? 0 : poster.id, 0, q.id, q.category));
		}
		for (Comment c : comments.values()) {
			Question q = questions.get(c.questionId);
			User src = byLogin(c.author), dest = byLogin(q.poster);
			all.add(newsItem(c.date, 1, src == null ? 0 : src.id, dest == null ? 0 : dest.id, q.id, q.category));
		}
		all.sort(Comparator.comparing((News n) -> n.date));
		for (News n : all) { n.id = news.size() + 1; news.add(n); }
	}

	private static News newsItem(String date, int code, int src, int dest, int questionId, int category) {
		News n = new News();
		n.date = date; n.code = code; n.src = src; n.dest = dest; n.questionId = questionId; n.category = category;
		return n;
	}

	/** Writes a news item now: 0 = src posted a question, 1 = src commented dest's question, 2 = src signed up. */
	void addNews(int code, int src, int dest, int questionId, int category) {
		News n = newsItem(now(), code, src, dest, questionId, category);
		n.id = news.size() + 1;
		news.add(n);
	}

	// ------------------------------------------------------------------ helpers

	private static int i(String s) { return Integer.parseInt(s.trim()); }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	/** Lower-case words of a text (letters and digits). */
	static List<String> words(String text) {
		List<String> out = new ArrayList<>();
		for (String w : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) if (!w.isEmpty()) out.add(w);
		return out;
	}

	User byLogin(String login) {
		for (User u : users.values()) if (u.login.equalsIgnoreCase(login.trim())) return u;
		return null;
	}

	User byEmail(String email) {
		for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
		return null;
	}

	int nextId(Map<Integer, ?> map) { return map.isEmpty() ? 1 : ((TreeMap<Integer, ?>) map).lastKey() + 1; }

	// ------------------------------------------------------------------ tokens

	/** Delivers a mail: printed to the replacement's output, where its user reads mail. */
	static void mail(String to, String subject, String body) {
		System.out.println("stubserver: mail " + now() + " to " + to + ": " + subject + ": " + body);
	}

	/** A new random password of 8 letters and digits. */
	String newPassword() {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	String issueToken(User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		tokens.put(sb.toString(), u.id);
		return sb.toString();
	}

	/** Revokes every live token of the user but keep (a later use answers 601). */
	void revokeTokens(User u, String keep) {
		tokens.entrySet().removeIf(e -> {
			if (e.getValue() == u.id && !e.getKey().equals(keep)) { revoked.put(e.getKey(), u.id); return true; }
			return false;
		});
	}

	/** The user of my_id/token (last of each), else Fail 600 (wrong) or 601 (token revoked by the server). */
	User auth(Server.Req r) throws Server.Fail {
		int id = r.num("my_id", 0);
		String token = r.str("token");
		Integer owner = tokens.get(token);
		if (owner != null && owner == id && users.containsKey(id)) return users.get(id);
		Integer old = revoked.get(token);
		if (old != null && old == id) throw new Server.Fail("601");
		throw new Server.Fail("600");
	}

	/** True when the request carries a guest's values (my_id 0 or -1, no token). */
	static boolean isGuest(Server.Req r) { return r.num("my_id", 0) <= 0 && r.str("token").isEmpty(); }

	// ------------------------------------------------------------------ JSON views

	Map<String, Object> userInfo(User u) {
		return Server.obj("_id", u.id, "sex", u.sex, "login", u.login, "name", u.name, "firstname", u.firstname,
				"dob", u.dob, "country", u.country, "job", u.job, "inscription_date", u.inscription,
				"about_me", u.about, "reputation", u.reputation, "score", u.score, "contributions", u.contributions,
				"warning", warningCount(u.id));
	}

	int warningCount(int userId) {
		int n = 0;
		for (Set<Integer> s : reports.values()) if (s.contains(userId)) n++;
		return n;
	}

	Map<String, Object> network(User u) {
		List<Integer> subscribers = new ArrayList<>();
		for (User o : users.values()) if (o.subscriptions.contains(u.id)) subscribers.add(o.id);
		return Server.obj("subscriptions", new ArrayList<>(u.subscriptions), "subscribers", subscribers,
				"blocked", new ArrayList<>(u.blocked));
	}

	Map<String, Object> question(Question q) {
		boolean commented = q.hasComment != 0 || comments.values().stream().anyMatch(c -> c.questionId == q.id);
		return Server.obj("_id", q.id, "locale", q.locale, "poster", q.poster, "date", q.date, "title", q.title,
				"question", q.question, "answer1", q.a1, "answer2", q.a2, "answer3", q.a3, "good_answer", q.good,
				"n_pos_answer", q.npos, "n_neg_answer", q.nneg, "n_dont_know", q.ndk, "category", q.category,
				"difficulty", q.difficulty, "info", q.info, "sources", q.sources, "is_valid", q.valid, "rate", q.rate,
				"warn_1", q.warn[1], "warn_2", q.warn[2], "warn_3", q.warn[3], "warn_4", q.warn[4],
				"has_comment", commented ? 1 : 0, "header_dir", q.headerDir);
	}

	List<Object> questionList(List<Question> list) {
		List<Object> out = new ArrayList<>();
		for (Question q : list) out.add(question(q));
		return out;
	}

	Map<String, Object> comment(Comment c) {
		return Server.obj("_id", c.id, "rate", c.rate, "flag", c.flag, "user_id", c.author, "text", c.text, "date", c.date);
	}

	Map<String, Object> news(News n) {
		User src = users.get(n.src), dest = users.get(n.dest);
		return Server.obj("id", n.id, "src_id", n.src, "dest_id", n.dest, "question_id", n.questionId,
				"category", n.category, "message_code", n.code, "date", n.date,
				"src_username", src == null ? "" : src.login, "dest_username", dest == null ? "" : dest.login);
	}

	Map<String, Object> badge(int id) { return Server.obj("_id", id, "slug", badges.get(id)); }

	List<Object> badgeList(Set<Integer> ids) {
		List<Object> out = new ArrayList<>();
		for (int id : ids) if (badges.containsKey(id)) out.add(badge(id));
		return out;
	}

	/** Users sorted by a field, highest first (ties by id). */
	List<User> ranked(String field) {
		List<User> list = new ArrayList<>(users.values());
		Comparator<User> by;
		if ("reputation".equals(field)) by = Comparator.comparingInt(u -> u.reputation);
		else if ("contributions".equals(field)) by = Comparator.comparingInt(u -> u.contributions);
		else by = Comparator.comparingInt(u -> u.score);
		list.sort(by.reversed().thenComparingInt(u -> u.id));
		return list;
	}

	static List<Integer> ids(String csv) {
		List<Integer> out = new ArrayList<>();
		for (String s : Arrays.asList(csv.split(","))) {
			try { out.add(Integer.parseInt(s.trim())); } catch (NumberFormatException e) { /* skip */ }
		}
		return out;
	}

}
