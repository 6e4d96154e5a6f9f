// The app's backend replacement for local runs and tests (not part of the app): the social side —
// follow and block edges, user reports, comments and comment actions, and the news feeds.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import stubserver.Server.Endpoint;
import stubserver.Store.Comment;
import stubserver.Store.News;
import stubserver.Store.Question;
import stubserver.Store.User;

final class Social {

	private Social() {}

	static void register(Map<String, Endpoint> e) {
		Store s = Server.store;

		e.put("insert_subscription", r -> {
			User me = s.auth(r);
			User other = s.users.get(r.num("user_id", 0));
			if (other == null || other.id == me.id) return Server.json(Server.code("400"));
			me.subscriptions.add(other.id);
			return Server.ok("network", s.network(me));
		});

		e.put("delete_subscription", r -> {
			User me = s.auth(r);
			me.subscriptions.remove(r.num("user_id", 0));
			return Server.ok("network", s.network(me));
		});

		e.put("insert_blocked_user", r -> {
			User me = s.auth(r);
			User other = s.users.get(r.num("user_id", 0));
			if (other == null || other.id == me.id) return Server.json(Server.code("400"));
			me.blocked.add(other.id);
			return Server.ok("network", s.network(me));
		});

		e.put("delete_blocked_user", r -> {
			User me = s.auth(r);
			me.blocked.remove(r.num("user_id", 0));
			return Server.ok("network", s.network(me));
		});

		// report a user: once per reporter; the reported user's "warning" counts reporters
		e.put("insert_warned_user", r -> {
			User me = s.auth(r);
			User other = s.users.get(r.num("warned_user_id", 0));
			if (other == null || other.id == me.id) return Server.json(Server.code("400"));
			s.reports.computeIfAbsent(me.id, k -> new HashSet<>()).add(other.id);
			return Server.ok("reports", s.warningCount(other.id));
		});

		// did I report this user? (boolean)
		e.put("get_user_warning", r -> {
			User me = s.auth(r);
			int other = r.num("warned_user_id", 0);
			return Server.ok("warning", s.reports.getOrDefault(me.id, new HashSet<>()).contains(other));
		});

		e.put("get_user_social_infos", r -> {
			s.auth(r);
			User u = s.users.get(r.num("user_id", 0));
			if (u == null) return Server.json(Server.code("605"));
			return Server.ok("network", s.network(u));
		});

		// comments of a question, newest first, 10 a page (guests allowed)
		e.put("get_comments", r -> {
			int qid = r.num("question_id", 0);
			List<Comment> list = new ArrayList<>();
			for (Comment c : s.comments.values()) if (c.questionId == qid) list.add(c);
			list.sort(Comparator.comparing((Comment c) -> c.date).thenComparingInt(c -> c.id).reversed());
			List<Object> out = new ArrayList<>();
			for (Comment c : Server.page(list, r.num("start", 0), 10)) out.add(s.comment(c));
			return Server.ok("comments", out);
		});

		// new comment by me (its "user_id" is my login) + news 1 to the question's poster
		e.put("insert_comment", r -> {
			User me = s.auth(r);
			Question q = s.questions.get(r.num("question_id", 0));
			String text = r.str("commentary").trim();
			if (q == null || text.isEmpty()) return Server.json(Server.code("400"));
			Comment c = new Comment();
			c.id = s.nextId(s.comments);
			c.questionId = q.id; c.author = me.login; c.date = Store.now();
			c.text = text.length() > 200 ? text.substring(0, 200) : text;
			s.comments.put(c.id, c);
			q.hasComment = 1;
			User dest = s.byLogin(q.poster);
			if (dest == null) dest = s.byLogin(r.str("dest_username"));
			s.addNews(1, me.id, dest == null ? 0 : dest.id, q.id, q.category);
			return Server.ok("comment", s.comment(c));
		});

		e.put("set_has_comment", r -> {
			s.auth(r);
			Question q = s.questions.get(r.num("question_id", 0));
			if (q == null) return Server.json(Server.code("605"));
			q.hasComment = 1;
			return Server.ok();
		});

		// my rate/flag marks on a comment (booleans)
		e.put("get_comment_actions", r -> {
			User me = s.auth(r);
			boolean[] a = s.commentActions.getOrDefault(me.id + ":" + r.num("comment_id", 0), new boolean[2]);
			return Server.ok("is_rated", a[0], "is_flagged", a[1]);
		});

		e.put("update_on_comment_actions", r -> {
			User me = s.auth(r);
			int cid = r.num("comment_id", 0);
			if (!s.comments.containsKey(cid)) return Server.json(Server.code("605"));
			boolean[] a = { r.num("is_rated", 0) != 0, r.num("is_flagged", 0) != 0 };
			s.commentActions.put(me.id + ":" + cid, a);
			return Server.ok("is_rated", a[0], "is_flagged", a[1]);
		});

		// the comment's new totals (absolute values)
		e.put("increment_comment_components", r -> {
			s.auth(r);
			Comment c = s.comments.get(r.num("comment_id", 0));
			if (c == null) return Server.json(Server.code("605"));
			c.rate = r.num("comment_rate", c.rate);
			c.flag = r.num("comment_flag", c.flag);
			return Server.ok("comment", s.comment(c));
		});

		// latest 5 news (the home ticker holds at most 5)
		e.put("get_home_news_feed", r -> Server.ok("news", newsPage(s, 0, 5)));

		// news, newest first, 20 a page
		e.put("get_news_feed", r -> Server.ok("news", newsPage(s, r.num("start", 0), 20)));
	}

	private static List<Object> newsPage(Store s, int start, int size) {
		List<News> list = new ArrayList<>(s.news);
		list.sort(Comparator.comparing((News n) -> n.date).thenComparingInt(n -> n.id).reversed());
		List<Object> out = new ArrayList<>();
		for (News n : Server.page(list, start, size)) out.add(s.news(n));
		return out;
	}
}
