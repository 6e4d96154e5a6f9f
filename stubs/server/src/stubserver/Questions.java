// The app's backend replacement for local runs and tests (not part of the app): categories, quizzes,
// question lists and search, posting and editing questions, answers counts, votes and rates, question
// warnings, suspension, favourites and the single-question read.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import stubserver.Server.Endpoint;
import stubserver.Server.Req;
import stubserver.Store.Category;
import stubserver.Store.Question;
import stubserver.Store.User;

final class Questions {

	private Questions() {}

	static void register(Map<String, Endpoint> e) {
		Store s = Server.store;

		// every category (locale-independent names); guests allowed
		e.put("get_categories", r -> {
			List<Object> list = new ArrayList<>();
			for (Category c : s.categories.values()) list.add(Server.obj("_id", c.id, "name", c.name, "pic_jpg", c.pic));
			return Server.ok("categories", list);
		});

		// up to size random questions of the chosen categories, difficulty (a..e, "411" = all) and locale; guests allowed
		e.put("get_quiz", r -> {
			List<Integer> cats = Store.ids(r.str("categories"));
			String diff = r.str("difficulty").trim();
			int size = Math.max(1, Math.min(r.num("size", 20), 80));
			List<Question> pool = new ArrayList<>();
			for (Question q : s.questions.values()) {
				if (q.suspended || !cats.contains(q.category) || !sameLocale(q.locale, r.str("locale"))) continue;
				if (!diff.equals("411") && !diff.isEmpty() && !q.difficulty.equalsIgnoreCase(diff)) continue;
				pool.add(q);
			}
			Collections.shuffle(pool);
			return Server.ok("quiz", s.questionList(Server.page(pool, 0, size)));
		});

		// questions posted by user_id, newest first, 20 a page
		e.put("get_question_from_user_id", r -> {
			s.auth(r);
			User u = s.users.get(r.num("user_id", 0));
			List<Question> list = new ArrayList<>();
			if (u != null) for (Question q : s.questions.values()) if (q.poster.equalsIgnoreCase(u.login)) list.add(q);
			list.sort(Comparator.comparing((Question q) -> q.date).thenComparingInt(q -> q.id).reversed());
			return Server.ok("questions", s.questionList(Server.page(list, r.num("start", 0), 20)));
		});

		// my favourites, last added first, 20 a page
		e.put("get_favorite_questions", r -> {
			User me = s.auth(r);
			List<Question> list = new ArrayList<>();
			for (int id : s.favorites.getOrDefault(me.id, new LinkedHashSet<>())) if (s.questions.containsKey(id)) list.add(s.questions.get(id));
			Collections.reverse(list);
			return Server.ok("favorite_questions", s.questionList(Server.page(list, r.num("start", 0), 20)));
		});

		// questions whose title or text contains the search text, 20 a page (guests allowed)
		e.put("search_question", r -> {
			String text = r.str("search").trim().toLowerCase();
			List<Question> list = new ArrayList<>();
			if (!text.isEmpty()) for (Question q : s.questions.values()) {
				if (!q.suspended && (q.title.toLowerCase().contains(text) || q.question.toLowerCase().contains(text))) list.add(q);
			}
			return Server.ok("questions", s.questionList(Server.page(list, r.num("start", 0), 20)));
		});

		// the question's new answer totals (absolute values)
		e.put("update_number_of_answers_in_question", r -> {
			s.auth(r);
			Question q = question(s, r);
			q.npos = Math.max(0, r.num("pos_answer", q.npos));
			q.nneg = Math.max(0, r.num("neg_answer", q.nneg));
			q.ndk = Math.max(0, r.num("unknow", q.ndk));
			return Server.ok("question", s.question(q));
		});

		e.put("set_question_to_valid", r -> {
			s.auth(r);
			Question q = question(s, r);
			q.valid = 1;
			return Server.ok("question", s.question(q));
		});

		// new question by me (difficulty as sent, "e" by default) + news 0
		e.put("insert_question", r -> {
			User me = s.auth(r);
			Question q = new Question();
			q.id = s.nextId(s.questions);
			q.poster = me.login;
			q.date = Store.now();
			q.difficulty = r.str("difficulty").trim().isEmpty() ? "e" : r.str("difficulty").trim().toLowerCase();
			if (!fill(s, q, r)) return Server.json(Server.code("400"));
			s.questions.put(q.id, q);
			s.addNews(0, me.id, 0, q.id, q.category);
			return Server.ok("question_id", q.id);
		});

		// edit of my own question (no difficulty sent)
		e.put("update_question", r -> {
			User me = s.auth(r);
			Question q = question(s, r);
			if (!q.poster.equalsIgnoreCase(me.login)) return Server.json(Server.code("600"));
			Question edited = new Question();
			if (!fill(s, edited, r)) return Server.json(Server.code("400"));
			q.title = edited.title; q.question = edited.question; q.a1 = edited.a1; q.a2 = edited.a2; q.a3 = edited.a3;
			q.good = edited.good; q.category = edited.category; q.info = edited.info; q.sources = edited.sources;
			if (!r.str("locale").trim().isEmpty()) q.locale = edited.locale;
			return Server.ok("question", s.question(q));
		});

		e.put("update_question_header_dir", r -> {
			User me = s.auth(r);
			Question q = question(s, r);
			if (!q.poster.equalsIgnoreCase(me.login)) return Server.json(Server.code("600"));
			q.headerDir = r.str("directory").trim();
			return Server.ok("question", s.question(q));
		});

		// my vote on a question: entry "exists" + has_voted, else entry "none"
		e.put("get_has_rated", r -> {
			User me = s.auth(r);
			Integer vote = s.votes.get(me.id + ":" + question(s, r).id);
			return vote == null ? Server.ok("entry", "none") : Server.ok("entry", "exists", "has_voted", vote);
		});

		e.put("update_has_voted", r -> {
			User me = s.auth(r);
			Question q = question(s, r);
			int vote = Integer.signum(r.num("question_rate", 0));
			s.votes.put(me.id + ":" + q.id, vote);
			return Server.ok("has_voted", vote);
		});

		// the question's new total rate; the poster's reputation follows the change
		e.put("update_question_rate", r -> {
			s.auth(r);
			Question q = question(s, r);
			int rate = r.num("question_rate", q.rate);
			User poster = s.byLogin(q.poster);
			if (poster != null) poster.reputation += rate - q.rate;
			q.rate = rate;
			return Server.ok("rate", q.rate);
		});

		// my warning marks on a question: entry "exists" + has_warn_1..4, else entry "none"
		e.put("get_actions_on_warnings", r -> {
			User me = s.auth(r);
			int[] w = s.warns.get(me.id + ":" + question(s, r).id);
			if (w == null) return Server.ok("entry", "none");
			return Server.ok("entry", "exists", "warnings",
					Server.obj("has_warn_1", w[1], "has_warn_2", w[2], "has_warn_3", w[3], "has_warn_4", w[4]));
		});

		e.put("update_has_warn", r -> {
			User me = s.auth(r);
			Question q = question(s, r);
			int level = level(r.str("warn_table"));
			if (level == 0) return Server.json(Server.code("400"));
			s.warns.computeIfAbsent(me.id + ":" + q.id, k -> new int[5])[level] = 1;
			return Server.ok();
		});

		// the question's new count for one warning level (absolute value)
		e.put("increment_question_warning", r -> {
			s.auth(r);
			Question q = question(s, r);
			int level = level(r.str("warn_key"));
			if (level == 0) return Server.json(Server.code("400"));
			q.warn[level] = Math.max(0, r.num("warn_value", q.warn[level]));
			return Server.ok("question", s.question(q));
		});

		// suspended questions leave quizzes and search
		e.put("suspend_question", r -> {
			s.auth(r);
			question(s, r).suspended = true;
			return Server.ok();
		});

		// warning mail about a question that reached a warning level
		e.put("question_warning_mail", r -> {
			User me = s.auth(r);
			Store.mail(r.str("to"), "warning from " + me.login + " on question " + r.str("question_id"), r.str("message"));
			return Server.ok();
		});

		// mail to a poster whose question was suspended
		e.put("question_suspended_mail", r -> {
			User me = s.auth(r);
			Store.mail(r.str("username"), "question suspended by " + me.login + ": " + r.str("title"), r.str("message"));
			return Server.ok();
		});

		// one question by id (guests allowed: news and search open questions)
		e.put("get_question", r -> Server.ok("question", s.question(question(s, r))));

		// is the question one of my favourites (a guest has none)
		e.put("get_is_favorite", r -> {
			Question q = question(s, r);
			if (Store.isGuest(r)) return Server.ok("is_favorite", false);
			User me = s.auth(r);
			return Server.ok("is_favorite", s.favorites.getOrDefault(me.id, new LinkedHashSet<>()).contains(q.id));
		});

		// add ("1") or remove ("0") a favourite
		e.put("update_favorite", r -> {
			User me = s.auth(r);
			Question q = question(s, r);
			LinkedHashSet<Integer> favs = s.favorites.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
			boolean add = r.num("is_favorite", 0) != 0 || r.str("is_favorite").equalsIgnoreCase("true");
			if (add) favs.add(q.id); else favs.remove(q.id);
			return Server.ok("is_favorite", favs.contains(q.id));
		});
	}

	/** The question of question_id, else Fail 605. */
	static Question question(Store s, Req r) throws Server.Fail {
		Question q = s.questions.get(r.num("question_id", 0));
		if (q == null) throw new Server.Fail("605");
		return q;
	}

	/** Fills the editable fields from a post/edit form; false if the form is not a valid question. */
	private static boolean fill(Store s, Question q, Req r) {
		q.title = r.str("title").trim();
		q.question = r.str("question").trim();
		q.a1 = r.str("answer_1"); q.a2 = r.str("answer_2"); q.a3 = r.str("answer_3");
		q.good = r.num("good_answer", 0);
		q.category = r.num("category", 0);
		q.info = r.str("info"); q.sources = r.str("sources");
		q.locale = r.str("locale").trim();
		return !q.question.isEmpty() && q.good >= 1 && q.good <= 3 && s.categories.containsKey(q.category);
	}

	/** 1..4 from "has_warn_N" / "warn_N", else 0. */
	private static int level(String key) {
		String k = key.trim();
		if (k.isEmpty()) return 0;
		char c = k.charAt(k.length() - 1);
		return c >= '1' && c <= '4' && k.startsWith(k.startsWith("has_") ? "has_warn_" : "warn_") ? c - '0' : 0;
	}

	/** Same language when the first two letters match (any case); an empty locale matches all. */
	private static boolean sameLocale(String a, String b) {
		String x = a.trim().toLowerCase(), y = b.trim().toLowerCase();
		if (x.isEmpty() || y.isEmpty()) return true;
		return x.substring(0, Math.min(2, x.length())).equals(y.substring(0, Math.min(2, y.length())));
	}
}
