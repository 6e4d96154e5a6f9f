// The app's backend replacement for local runs and tests (not part of the app): pictures — user
// pictures and question banners (uploaded bytes, else placeholders drawn here), category banners and
// icons, the image search at ajax.googleapis.com/ajax/services/search/images and the images it points
// at (drawn here, served on search-images.example).
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import stubserver.Server.Endpoint;
import stubserver.Server.Reply;
import stubserver.Server.Req;
import stubserver.Store.Category;
import stubserver.Store.Question;
import stubserver.Store.SearchImage;
import stubserver.Store.User;

final class Images {

	static final String IMAGE_HOST = "search-images.example";

	private static final Map<String, byte[]> drawn = new HashMap<>();

	/** Query words that match nothing. */
	private static final Set<String> STOP_WORDS = new HashSet<>(Arrays.asList("the", "and", "for", "from", "with",
			"what", "which", "who", "how", "why", "when", "where", "does", "are", "was", "les", "des", "une", "est", "quel", "quelle"));

	private Images() {}

	static void register(Map<String, Endpoint> e) {
		Store s = Server.store;

		// picture of the LAST my_id: its uploaded bytes, else a drawn avatar
		e.put("get_image", r -> {
			User u = s.users.get(r.num("my_id", 0));
			if (u != null && u.picture != null) return Server.image(u.picture);
			int id = u == null ? 0 : u.id;
			return Server.image(drawn("avatar-" + id + "-" + (u == null ? 0 : u.sex), () -> avatar(id, u != null && u.sex != 0)));
		});

		// multipart upload: root_dir users_pics -> my picture; headers -> the banner of the question named by the file
		e.put("upload_image", r -> {
			User me = s.auth(r);
			if (!isImage(r.file)) return Server.json(Server.code("400"));
			if ("headers".equals(r.str("root_dir"))) {
				Question q = headerQuestion(s, r);
				if (q == null) return Server.json(Server.code("605"));
				if (!q.poster.equalsIgnoreCase(me.login)) return Server.json(Server.code("600"));
				s.headers.put(q.id, r.file);
				return Server.ok("directory", q.headerDir);
			}
			me.picture = r.file;
			return Server.ok("size", r.file.length);
		});

		// multipart upload of a question banner (file "<question_id>.jpg") -> directory for update_question_header_dir
		e.put("upload_header", r -> {
			User me = s.auth(r);
			if (!isImage(r.file)) return Server.json(Server.code("400"));
			Question q = headerQuestion(s, r);
			if (q == null) return Server.json(Server.code("605"));
			if (!q.poster.equalsIgnoreCase(me.login)) return Server.json(Server.code("600"));
			s.headers.put(q.id, r.file);
			return Server.ok("directory", "headers/" + q.id);
		});

		e.put("get_category_header", r -> Server.image(categoryHeader(s.categories.get(r.num("categ_id", 0)))));

		e.put("get_category_thumbnail", r -> {
			Category c = s.categories.get(r.num("categ_id", 0));
			int rgb = c == null ? 0x757575 : c.rgb, id = c == null ? 0 : c.id;
			return Server.image(drawn("thumb-" + id, () -> thumbnail(id, rgb)));
		});

		// uploaded banner of the question, else its category's banner
		e.put("get_custom_header", r -> {
			Question q = s.questions.get(r.num("question_id", 0));
			if (q != null && s.headers.containsKey(q.id)) return Server.image(s.headers.get(q.id));
			return Server.image(categoryHeader(q == null ? null : s.categories.get(q.category)));
		});
	}

	/** The question of an uploaded banner: from the file name "<id>.jpg", else by its header directory. */
	private static Question headerQuestion(Store s, Req r) {
		String name = r.fileName.replaceAll(".*[/\\\\]", "");
		int dot = name.indexOf('.');
		try {
			Question q = s.questions.get(Integer.parseInt(dot < 0 ? name : name.substring(0, dot)));
			if (q != null) return q;
		} catch (NumberFormatException e) { /* by directory below */ }
		String dir = r.str("directory").trim();
		if (!dir.isEmpty()) for (Question q : s.questions.values()) if (dir.equals(q.headerDir)) return q;
		return null;
	}

	private static boolean isImage(byte[] bytes) {
		try { return bytes != null && bytes.length > 0 && ImageIO.read(new ByteArrayInputStream(bytes)) != null; }
		catch (Exception e) { return false; }
	}

	private static byte[] categoryHeader(Category c) {
		int rgb = c == null ? 0x757575 : c.rgb, id = c == null ? 0 : c.id;
		return drawn("header-" + id, () -> banner(id, rgb));
	}

	// ------------------------------------------------------------------ image search

	/** GET /ajax/services/search/images?v=1.0&q=..&rsz=8&start=n : images whose words match the query's words. */
	static Reply search(Req r) {
		// the app puts its text unencoded (only spaces as %20) between "q=" and "&rsz=": an '&' in it stays in q
		int qAt = r.rawQuery.indexOf("q="), rszAt = r.rawQuery.lastIndexOf("&rsz=");
		String text = qAt >= 0 && rszAt > qAt && (qAt == 0 || r.rawQuery.charAt(qAt - 1) == '&') ? Req.decode(r.rawQuery.substring(qAt + 2, rszAt)) : r.str("q");
		List<String> query = Store.words(text);
		query.removeIf(w -> w.length() < 3 || STOP_WORDS.contains(w));
		int start = Math.max(0, r.num("start", 0)), rsz = Math.max(1, Math.min(r.num("rsz", 4), 8));
		List<SearchImage> found = new ArrayList<>();
		List<Integer> scores = new ArrayList<>();
		for (SearchImage im : Server.store.images) {
			int score = 0;
			for (String w : query) for (String iw : im.words) if (matches(w, iw)) { score++; break; }
			if (score == 0) continue;
			int at = 0;
			while (at < scores.size() && scores.get(at) >= score) at++;
			found.add(at, im);
			scores.add(at, score);
		}
		String base = "http://" + IMAGE_HOST + (Server.httpPort == 80 ? "" : ":" + Server.httpPort) + "/images/";
		List<Object> results = new ArrayList<>();
		for (SearchImage im : Server.page(found, start, rsz)) {
			String url = base + im.slug + ".jpg";
			// Every result is 640x360 with a 160x90 thumbnail and lacks the imageId and
			// originalContextUrl fields that the search service's results carried.
			results.add(Server.obj("GsearchResultClass", "GimageSearch", "width", "640", "height", "360",
					"tbWidth", "160", "tbHeight", "90", "unescapedUrl", url, "url", url, "visibleUrl", IMAGE_HOST,
					"title", im.title, "titleNoFormatting", im.title, "content", im.title, "contentNoFormatting", im.title,
					"tbUrl", base + im.slug + "_tb.jpg"));
		}
		List<Object> pages = new ArrayList<>();
		for (int p = 0; p * rsz < found.size(); p++) pages.add(Server.obj("start", String.valueOf(p * rsz), "label", p + 1));
		// The cursor lacks the service's moreResultsUrl; only pages, estimatedResultCount and
		// currentPageIndex are given.
		return Server.json(Server.obj("responseData", Server.obj("results", results, "cursor",
				Server.obj("pages", pages, "estimatedResultCount", String.valueOf(found.size()), "currentPageIndex", start / rsz)),
				"responseDetails", null, "responseStatus", 200));
	}

	private static boolean matches(String q, String word) {
		if (q.equals(word)) return true;
		String shorter = q.length() < word.length() ? q : word, longer = shorter == q ? word : q;
		return shorter.length() >= 4 && longer.startsWith(shorter);
	}

	/** GET /images/<slug>.jpg or /images/<slug>_tb.jpg on the image host. */
	static Reply served(String name) {
		boolean thumb = name.endsWith("_tb.jpg");
		String slug = name.replaceAll("(_tb)?\\.jpg$", "");
		for (SearchImage im : Server.store.images) {
			if (im.slug.equals(slug)) {
				return Server.image(drawn((thumb ? "tb-" : "img-") + slug, () -> picture(im, thumb ? 160 : 640, thumb ? 90 : 360)));
			}
		}
		return Server.json(404, Server.code("605"));
	}

	/** GET graph.facebook.com/<id>/picture: the picture of the user with that Facebook id, else an avatar. */
	static Reply facebookPicture(long fbId) {
		// Answers with the image bytes directly, where Graph answers /picture with a redirect to
		// the picture's address.
		for (User u : Server.store.users.values()) {
			if (u.fbId == fbId && fbId != 0) {
				if (u.picture != null) return Server.image(u.picture);
				return Server.image(drawn("avatar-" + u.id + "-" + u.sex, () -> avatar(u.id, u.sex != 0)));
			}
		}
		return Server.image(drawn("avatar-0-0", () -> avatar(0, false)));
	}

	// ------------------------------------------------------------------ drawing (headless AWT, no text)

	private interface Drawing { BufferedImage draw(); }

	private static synchronized byte[] drawn(String key, Drawing d) {
		return drawn.computeIfAbsent(key, k -> encode(d.draw(), k.startsWith("img-") || k.startsWith("tb-") ? "jpg" : "png"));
	}

	private static byte[] encode(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!ImageIO.write(img, format, out)) throw new IllegalStateException("no writer for " + format);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Graphics2D graphics(BufferedImage img) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		return g;
	}

	/** 128x128 avatar: a head and shoulders on a colour of the user id. */
	static BufferedImage avatar(int id, boolean woman) {
		BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(img);
		g.setColor(Color.getHSBColor((id * 0.17f) % 1f, 0.45f, 0.85f));
		g.fillRect(0, 0, 128, 128);
		g.setColor(new Color(250, 250, 250));
		g.fillOval(40, 20, 48, 48);
		g.fillRoundRect(20, 76, 88, 70, 40, 40);
		if (woman) {
			g.setColor(new Color(90, 60, 40));
			g.setStroke(new BasicStroke(6));
			g.drawArc(36, 16, 56, 56, 20, 140);
		}
		g.dispose();
		return img;
	}

	/** 480x52 banner: a gradient of the category colour with diagonal stripes. */
	static BufferedImage banner(int id, int rgb) {
		BufferedImage img = new BufferedImage(480, 52, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(img);
		Color c = new Color(rgb);
		g.setPaint(new GradientPaint(0, 0, c, 480, 52, c.darker().darker()));
		g.fillRect(0, 0, 480, 52);
		g.setColor(new Color(255, 255, 255, 40));
		g.setStroke(new BasicStroke(10));
		for (int x = -60 + (id * 13) % 40; x < 540; x += 40) g.drawLine(x, 52, x + 52, 0);
		g.dispose();
		return img;
	}

	/** 64x64 icon: a rounded square of the category colour with rings. */
	static BufferedImage thumbnail(int id, int rgb) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = graphics(img);
		g.setColor(new Color(rgb));
		g.fillRoundRect(0, 0, 64, 64, 16, 16);
		g.setColor(Color.WHITE);
		g.setStroke(new BasicStroke(4));
		for (int k = 0; k <= id % 3; k++) g.drawOval(12 + k * 8, 12 + k * 8, 40 - k * 16, 40 - k * 16);
		g.dispose();
		return img;
	}

	/** A search image: sky/ground gradient of its colour with a shape of its slug. */
	static BufferedImage picture(SearchImage im, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(img);
		Color c = new Color(im.rgb);
		g.setPaint(new GradientPaint(0, 0, c.brighter(), 0, h, c.darker()));
		g.fillRect(0, 0, w, h);
		int seed = Math.abs(im.slug.hashCode());
		g.setColor(new Color(255, 255, 255, 170));
		int cx = w * (20 + seed % 60) / 100, cy = h / 2, r = h / 4 + seed % (h / 6 + 1);
		switch (seed % 3) {
		case 0: g.fillOval(cx - r, cy - r, 2 * r, 2 * r); break;
		case 1: g.fillPolygon(new int[] { cx - r, cx, cx + r }, new int[] { h - h / 8, h / 8, h - h / 8 }, 3); break;
		default: g.fillRect(cx - r, cy - r / 2, 2 * r, r); break;
		}
		g.dispose();
		return img;
	}
}
