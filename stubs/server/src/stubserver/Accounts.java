// The app's backend replacement for local runs and tests (not part of the app): accounts and users —
// log-in tokens, sign-up (password and Facebook), password mail/change, own and other profiles,
// scores, ranks, contributions, leaderboard, user search, user lists and badges.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import stubserver.Server.Endpoint;
import stubserver.Store.User;

final class Accounts {

	private Accounts() {}

	static void register(Map<String, Endpoint> e) {
		Store s = Server.store;

		// login: username + md5 hash as the app sends it -> my_id, token (no my_id when wrong: the app then fails)
		e.put("get_token", r -> {
			User u = s.byLogin(r.str("username"));
			if (u == null || !u.pass.equalsIgnoreCase(r.str("password").trim())) return Server.json(Server.code("600"));
			return Server.ok("my_id", u.id, "token", s.issueToken(u));
		});

		// sign-up: 603 login taken, 604 e-mail taken; the new user is not logged in
		e.put("insert_user", r -> {
			String login = r.str("username").trim(), email = r.str("email").trim(), pass = r.str("password").trim();
			if (login.length() < 3 || pass.isEmpty()) return Server.json(Server.code("400"));
			if (s.byLogin(login) != null) return Server.json(Server.code("603"));
			if (!email.isEmpty() && s.byEmail(email) != null) return Server.json(Server.code("604"));
			User u = newUser(s, login, email, pass, r.num("gender", 0) == 0 ? 0 : 1, 0);
			return Server.ok("user_id", u.id);
		});

		// Facebook sign-in: the user of that Facebook id, else the user of that e-mail (linked), else a new one
		e.put("insert_facebook_user", r -> {
			long fb = r.lng("fb_id", 0);
			if (fb == 0) return Server.json(Server.code("400"));
			for (User u : s.users.values()) if (u.fbId == fb) return Server.ok("user_id", u.id);
			String email = r.str("email").trim();
			User u = email.isEmpty() ? null : s.byEmail(email);
			if (u != null && u.fbId == 0) {
				u.fbId = fb;
				return Server.ok("user_id", u.id);
			}
			String login = r.str("username").trim();
			if (login.isEmpty()) login = "fb" + fb;
			String base = login;
			for (int n = 2; s.byLogin(login) != null; n++) login = base + n;
			u = newUser(s, login, email, "", r.num("gender", 0) == 0 ? 0 : 1, fb);
			return Server.ok("user_id", u.id);
		});

		// token for a Facebook user: the LAST my_id is the user id from insert_facebook_user
		e.put("get_facebook_user_token", r -> {
			User u = s.users.get(r.num("my_id", 0));
			if (u == null || u.fbId == 0 || u.fbId != r.lng("facebook_id", -1)) return Server.json(Server.code("600"));
			return Server.ok("token", s.issueToken(u));
		});

		// forgotten password: 602 for an address no account uses; else a new random password, mailed
		e.put("mail_password", r -> {
			String email = r.str("email").trim();
			User u = email.isEmpty() ? null : s.byEmail(email);
			if (u == null) return Server.json(Server.code("602"));
			String pass = s.newPassword();
			u.pass = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest((pass + "MD5_SALT_PLACEHOLDER").getBytes(StandardCharsets.UTF_8)));
			Store.mail(u.email, "your new password", "login " + u.login + ", password " + pass);
			return Server.ok();
		});

		// new password hash; the user's other sessions are revoked (601 afterwards)
		e.put("update_user_pass", r -> {
			User u = s.auth(r);
			String pass = r.str("password").trim();
			if (pass.isEmpty()) return Server.json(Server.code("400"));
			u.pass = pass.toLowerCase();
			s.revokeTokens(u, r.str("token"));
			return Server.ok();
		});

		e.put("get_user_info", r -> {
			User u = s.auth(r);
			return Server.ok("info", s.userInfo(u), "network", s.network(u));
		});

		e.put("get_other_user_info", r -> {
			s.auth(r);
			User u = s.byLogin(r.str("username"));
			if (u == null) return Server.json(Server.code("605"));
			return Server.ok("info", s.userInfo(u));
		});

		e.put("update_biography", r -> {
			User u = s.auth(r);
			if (r.has("name")) u.name = r.str("name");
			if (r.has("about")) u.about = r.str("about");
			if (r.has("locality")) u.country = r.str("locality");
			if (r.has("sexe")) u.sex = r.num("sexe", 0) == 0 ? 0 : 1;
			return Server.ok("info", s.userInfo(u));
		});

		// quiz end: my new total score
		e.put("update_user_score", r -> {
			User u = s.auth(r);
			u.score = r.num("score", u.score);
			return Server.ok("score", u.score);
		});

		// rank by score (1 = best); the caller sends my_id only
		e.put("get_user_score_rank", r -> {
			User u = s.users.get(r.num("my_id", 0));
			if (u == null) return Server.json(Server.code("605"));
			int rank = 1;
			for (User o : s.users.values()) if (o.score > u.score) rank++;
			return Server.ok("rank", rank);
		});

		e.put("update_user_contributions", r -> {
			User u = s.auth(r);
			u.contributions++;
			return Server.ok("contributions", u.contributions);
		});

		// top 50 by score | reputation | contributions (guests allowed)
		e.put("get_leaderboard", r -> {
			List<Object> list = new ArrayList<>();
			for (User u : Server.page(s.ranked(r.str("filter")), 0, 50)) list.add(s.userInfo(u));
			return Server.ok("users", list);
		});

		// logins containing the search text, 20 a page (guests allowed; nothing found = 200 + [])
		e.put("search_user", r -> {
			String q = r.str("search").trim().toLowerCase();
			List<User> found = new ArrayList<>();
			if (!q.isEmpty()) for (User u : s.users.values()) if (u.login.toLowerCase().contains(q)) found.add(u);
			List<Object> list = new ArrayList<>();
			for (User u : Server.page(found, r.num("start", 0), 20)) list.add(s.userInfo(u));
			return Server.ok("users", list);
		});

		// the given ids in their order, 10 a page from start
		e.put("get_users_from_ids", r -> {
			s.auth(r);
			List<User> found = new ArrayList<>();
			for (int id : Store.ids(r.str("users_id"))) if (s.users.containsKey(id)) found.add(s.users.get(id));
			List<Object> list = new ArrayList<>();
			for (User u : Server.page(found, r.num("start", 0), 10)) list.add(s.userInfo(u));
			return Server.ok("users", list);
		});

		// every badge and how many users own each (no parameters)
		e.put("get_badges", r -> {
			List<Object> counts = new ArrayList<>();
			for (int id : s.badges.keySet()) {
				int n = 0;
				for (User u : s.users.values()) if (u.badges.contains(id)) n++;
				counts.add(Server.obj("badge_id", id, "count", n));
			}
			return Server.ok("badges", s.badgeList(s.badges.keySet()), "nof_users_for_each_badges", counts);
		});

		// badges of user_id (no auth sent; unknown user -> [])
		e.put("get_user_badges", r -> {
			User u = s.users.get(r.num("user_id", 0));
			return Server.ok("badges", u == null ? new ArrayList<>() : s.badgeList(u.badges));
		});

		e.put("insert_user_badge", r -> {
			User u = s.auth(r);
			int id = r.num("badge_id", 0);
			if (!s.badges.containsKey(id)) return Server.json(Server.code("400"));
			u.badges.add(id);
			return Server.ok("badges", s.badgeList(u.badges));
		});
	}

	static User newUser(Store s, String login, String email, String pass, int sex, long fb) {
		User u = new User();
		u.id = s.nextId(s.users);
		u.login = login; u.email = email; u.pass = pass.toLowerCase(); u.sex = sex; u.fbId = fb;
		u.inscription = Store.now();
		s.users.put(u.id, u);
		s.addNews(2, u.id, 0, 0, 0);
		return u;
	}
}
