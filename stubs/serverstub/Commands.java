// Part of the app's server stand-in (see PicShowServer): the picshow.* commands, each worked out from the data
// under stubs/serverstub/data and what the server stored. A reply is code 0 with UTF-8 JSON data, or a code and
// message the app handles.
package serverstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.task.PicShowApp.CommDataType;
import com.tencent.qqpicshow.task.PicShowApp.CommInterfaceRsp;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

class Commands {
	/** Charm scores by person (uin, or "imei:" + IMEI for a location rank): seeded from charm.json, then sent. */
	static final Map<String, JsonObject> SCORES = new ConcurrentHashMap<>();
	static final Set<String> FOLLOWERS = ConcurrentHashMap.newKeySet();
	private static final Random random = new Random();
	private static String base;

	static void register(String serverBase) throws IOException {
		base = serverBase;
		for (JsonElement e : read("charm.json").getAsJsonArray())
			SCORES.put(e.getAsJsonObject().get("uin").getAsString(), e.getAsJsonObject());
		Map<String, PicShowServer.Command> m = PicShowServer.COMMANDS;
		for (String cmd : new String[] { "getresource", "getdynamicresource", "getinteractiveresource", "getface" })
			m.put("picshow." + cmd, Commands::catalogue);
		m.put("picshow.getversion", Commands::version);
		m.put("picshow.getmessage", Commands::message);
		m.put("picshow.getlbsinfo", Commands::lbsInfo);
		m.put("picshow.getcloudpattern", Commands::patterns);
		m.put("picshow.gethotwords", Commands::hotWords);
		m.put("picshow.cloudsubtitle", Commands::caption);
		m.put("picshow.charmvalue", Commands::charm);
		m.put("picshow.lbsrank", Commands::lbsRank);
		m.put("picshow.share", Commands::share);
		// Saving to the avatar service is a paid privilege that no account here holds.
		m.put("picshow.save", c -> fail(-7016, "no privilege"));
		m.put("picshow.followweibo", c -> {
			FOLLOWERS.add(c.uin);
			return ok(new JsonObject());
		});
	}

	static JsonElement read(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(PicShowServer.DATA + name)), UTF_8));
	}

	static CommInterfaceRsp ok(JsonElement json) {
		return new CommInterfaceRsp(0, "", 0, json == null ? new byte[0] : json.toString().getBytes(UTF_8),
				CommDataType.Json.value());
	}

	static CommInterfaceRsp fail(int code, String msg) {
		return new CommInterfaceRsp(code, msg, 0, new byte[0], CommDataType.Json.value());
	}

	/**
	 * catalogue/<type>.json holds the entries of each section, and the deletions under "delete", each with the
	 * "ver" that brought it. A client behind "version" gets every section with the entries newer than its
	 * version, and the ids those deletions remove; a client up to date gets the version alone.
	 */
	static CommInterfaceRsp catalogue(Call c) throws IOException {
		JsonObject cat = read("catalogue/" + c.p("type") + ".json").getAsJsonObject();
		long since = c.l("version");
		JsonObject out = new JsonObject(), delete = new JsonObject();
		out.add("version", cat.get("version"));
		if (cat.get("version").getAsLong() <= since)
			return ok(out);
		for (Map.Entry<String, JsonElement> section : cat.entrySet()) {
			if (!section.getValue().isJsonArray())
				continue;
			JsonArray newer = new JsonArray();
			for (JsonElement e : section.getValue().getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				if (o.remove("ver").getAsLong() > since)
					newer.add(o);
			}
			if (!section.getKey().equals("delete"))
				out.add(section.getKey(), newer);
			else
				for (JsonElement d : newer)
					for (Map.Entry<String, JsonElement> ids : d.getAsJsonObject().entrySet()) {
						if (!delete.has(ids.getKey()))
							delete.add(ids.getKey(), new JsonArray());
						delete.getAsJsonArray(ids.getKey()).addAll(ids.getValue().getAsJsonArray());
					}
		}
		out.add("delete", delete);
		return ok(out);
	}

	/** The release in version.json when it is newer than the client's (from its QUA "V1_AND_SJZP_<ver>_..."). */
	static CommInterfaceRsp version(Call c) throws IOException {
		JsonObject v = read("version.json").getAsJsonObject();
		String[] qua = c.qua == null ? new String[0] : c.qua.split("_");
		if (compareVersions(v.get("lastest").getAsString(), qua.length > 3 ? qua[3] : "0") <= 0)
			return fail(-8005, "no newer version");
		v.addProperty("code", 0);
		return ok(v);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	/** The first message in messages.json the client has not had: ids above its "id", or "active_id" for campaigns. */
	static CommInterfaceRsp message(Call c) throws IOException {
		for (JsonElement e : read("messages.json").getAsJsonArray()) {
			JsonObject m = e.getAsJsonObject();
			long seen = c.l("active".equals(m.get("msg_type").getAsString()) ? "active_id" : "id");
			if (m.get("id").getAsLong() > seen)
				return ok(m);
		}
		return ok(null);
	}

	/** The city of cities.json nearest to the given point. */
	static JsonObject city(double lat, double lon) throws IOException {
		JsonObject best = null;
		double bestD = Double.MAX_VALUE;
		for (JsonElement e : read("cities.json").getAsJsonArray()) {
			JsonObject city = e.getAsJsonObject();
			double dLat = city.get("lat").getAsDouble() - lat;
			double dLon = (city.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
			if (dLat * dLat + dLon * dLon < bestD) {
				bestD = dLat * dLat + dLon * dLon;
				best = city;
			}
		}
		return best;
	}

	/** Area, places and today's weather of the city nearest to w (latitude), j (longitude). */
	static CommInterfaceRsp lbsInfo(Call c) throws IOException {
		if (c.p("w") == null || c.p("j") == null)
			return fail(-1, "no location");
		JsonObject city = city(Double.parseDouble(c.p("w")), Double.parseDouble(c.p("j")));
		JsonArray days = city.getAsJsonArray("weather");
		String[] today = days.get(LocalDate.now().getDayOfYear() % days.size()).getAsString().split("\\|");
		JsonObject out = new JsonObject(), area = new JsonObject();
		for (String k : new String[] { "city", "district", "nation" })
			area.add(k, city.get(k));
		out.add("area", area);
		out.add("data", city.get("poi"));
		out.addProperty("weather", today[0]);
		out.addProperty("temp", today[1]);
		return ok(out);
	}

	private static long maxMt(JsonArray a) {
		long mt = 0;
		for (JsonElement e : a)
			mt = Math.max(mt, e.getAsJsonObject().get("mt").getAsLong());
		return mt;
	}

	/** All caption patterns, each with a preview picture, when any is newer than the client's "mt"; else none. */
	static CommInterfaceRsp patterns(Call c) throws IOException {
		JsonArray all = read("captions.json").getAsJsonObject().getAsJsonArray("pattens"), list = new JsonArray();
		long mt = maxMt(all);
		if (mt > c.l("mt"))
			for (JsonElement e : all) {
				JsonObject p = new JsonObject();
				p.add("id", e.getAsJsonObject().get("id"));
				p.add("patten", e.getAsJsonObject().get("patten"));
				p.addProperty("url", base + "/pattern/" + URLEncoder.encode(e.getAsJsonObject().get("patten").getAsString(), UTF_8) + ".png");
				list.add(p);
			}
		JsonObject out = new JsonObject();
		out.addProperty("mt", mt);
		out.add("pattens", list);
		return ok(out);
	}

	/** The caption hot words newer than the client's "mt". */
	static CommInterfaceRsp hotWords(Call c) throws IOException {
		JsonArray all = read("captions.json").getAsJsonObject().getAsJsonArray("hotwords"), list = new JsonArray();
		for (JsonElement e : all)
			if (e.getAsJsonObject().get("mt").getAsLong() > c.l("mt"))
				list.add(e);
		JsonObject out = new JsonObject();
		out.addProperty("mt", maxMt(all));
		out.add("hotwords", list);
		return ok(out);
	}

	private static JsonObject pattern(String name) throws IOException {
		JsonArray all = read("captions.json").getAsJsonObject().getAsJsonArray("pattens");
		for (JsonElement e : all)
			if (e.getAsJsonObject().get("patten").getAsString().equals(name))
				return e.getAsJsonObject();
		return null;
	}

	static byte[] patternPreview(String name) throws IOException {
		JsonObject p = pattern(name);
		return p == null ? null : Images.caption(p.get("patten").getAsString(), p, false, 600);
	}

	/**
	 * The app's own style string ("7_28_..._#ffffff_..._#000000_..."): its first colour for the text, its
	 * second for the ground; null without two colours.
	 */
	private static JsonObject styleColours(String style) {
		List<String> colours = new ArrayList<>();
		for (String field : style.split("_"))
			if (field.matches("#[0-9a-fA-F]{6}"))
				colours.add(field);
		if (colours.size() < 2)
			return null;
		JsonObject p = new JsonObject();
		p.addProperty("patten", style);
		p.addProperty("fg", colours.get(0));
		p.addProperty("bg", colours.get(1));
		p.addProperty("style", 0);
		return p;
	}

	/**
	 * Renders the "title" in the asked "pattern" (a named one, or the colours of a style string; none or else:
	 * one at random, as a shake asks) across ("mode" 0) or down (1), sized for the "screen" width, and stores
	 * it; the reply carries its URL (type=1).
	 */
	static CommInterfaceRsp caption(Call c) throws IOException {
		String title = c.p("title");
		if (title == null || title.trim().isEmpty())
			return fail(-1, "empty title");
		JsonObject p = c.p("pattern") == null ? null : pattern(c.p("pattern"));
		if (p == null && c.p("pattern") != null)
			p = styleColours(c.p("pattern"));
		if (p == null) {
			JsonArray all = read("captions.json").getAsJsonObject().getAsJsonArray("pattens");
			p = all.get(random.nextInt(all.size())).getAsJsonObject();
		}
		String path = PicShowServer.path("/caption/") + ".png";
		PicShowServer.STORED.put(path, Images.caption(title, p, "1".equals(c.p("mode")), (int) c.l("screen")));
		String patten = p.get("patten").getAsString();
		return new CommInterfaceRsp(0, "type=1&pattern=" + URLEncoder.encode(patten, UTF_8), 0,
				(base + path).getBytes(UTF_8), CommDataType.Text.value());
	}

	private static JsonObject score(String who, int value) {
		JsonObject s = SCORES.computeIfAbsent(who, k -> {
			JsonObject o = new JsonObject();
			o.addProperty("uin", k);
			o.addProperty("nick", k);
			return o;
		});
		s.addProperty("value", value);
		return s;
	}

	private static List<JsonObject> ranked(Predicate<JsonObject> with) {
		return SCORES.values().stream().filter(s -> !s.has("accused") && with.test(s))
				.sorted(Comparator.comparingInt((JsonObject s) -> s.get("value").getAsInt()).reversed())
				.collect(Collectors.toList());
	}

	private static JsonObject entry(JsonObject s, int rank) {
		String uin = s.get("uin").getAsString(), avatar = "http://avatar.example/" + uin;
		JsonObject o = new JsonObject();
		o.addProperty("uin", uin);
		o.add("nick", s.get("nick"));
		o.addProperty("rank", rank);
		o.addProperty("url", s.has("url") ? s.get("url").getAsString() : avatar + "/640");
		o.addProperty("thumbnail", s.has("url") ? s.get("url").getAsString() : avatar + "/100");
		o.addProperty("head_url", avatar + "/100");
		o.add("value", s.get("value"));
		return o;
	}

	/**
	 * Stores the score ("value") of the uploaded picture ("url") as its uploader's and ranks it among the stored
	 * scores of accounts (not of devices, which lbsrank keeps): up to five above ("top"), "myself", up to five
	 * below ("post"). type=accuse takes the accused picture out of the ranking.
	 */
	static CommInterfaceRsp charm(Call c) {
		JsonObject d = c.json();
		if ("accuse".equals(c.p("type"))) {
			for (JsonObject s : SCORES.values())
				if (s.get("uin").getAsString().equals(d.get("accused_uin").getAsString())
						&& d.get("accused_url").getAsString().equals(entry(s, 0).get("url").getAsString()))
					s.addProperty("accused", true);
			return ok(new JsonObject());
		}
		String url = d.get("url").getAsString();
		JsonObject me = score(PicShowServer.UPLOADERS.getOrDefault(url, "imei:" + c.imei), d.get("value").getAsInt());
		me.addProperty("url", url);
		me.remove("accused");
		List<JsonObject> all = ranked(s -> s == me || !s.get("uin").getAsString().startsWith("imei:"));
		int i = all.indexOf(me);
		JsonObject r = new JsonObject();
		r.addProperty("defeat", all.stream().filter(s -> s.get("value").getAsInt() < me.get("value").getAsInt()).count());
		r.addProperty("total", all.size());
		r.add("myself", entry(me, i + 1));
		JsonArray top = new JsonArray(), post = new JsonArray();
		for (int k = Math.max(0, i - 5); k < i; k++)
			top.add(entry(all.get(k), k + 1));
		for (int k = i + 1; k < Math.min(all.size(), i + 6); k++)
			post.add(entry(all.get(k), k + 1));
		r.add("top", top);
		r.add("post", post);
		JsonObject out = new JsonObject();
		out.add("FriendSortResult", r);
		return ok(out);
	}

	/**
	 * Stores the device's score with its place and ranks it among the stored scores of the same city; without a
	 * place, at the device's last stored place; a device never placed gets no rank.
	 */
	static CommInterfaceRsp lbsRank(Call c) throws IOException {
		JsonObject d = c.json(), was = SCORES.get("imei:" + c.imei);
		boolean placed = !d.get("latitude").getAsString().isEmpty() && !d.get("longitude").getAsString().isEmpty();
		if (!placed && (was == null || !was.has("lat")))
			return fail(-1, "no location");
		JsonObject me = score("imei:" + c.imei, d.get("value").getAsInt());
		if (placed) {
			me.add("lat", d.get("latitude"));
			me.add("lon", d.get("longitude"));
		}
		JsonObject city = city(me.get("lat").getAsDouble(), me.get("lon").getAsDouble());
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject s : ranked(s -> s.has("lat")))
			if (city(s.get("lat").getAsDouble(), s.get("lon").getAsDouble()).equals(city))
				all.add(s);
		JsonObject r = new JsonObject();
		r.addProperty("rank", all.indexOf(me) + 1);
		r.addProperty("defeat", all.stream().filter(s -> s.get("value").getAsInt() < me.get("value").getAsInt()).count());
		r.addProperty("total", all.size());
		return ok(r);
	}

	/**
	 * Records the share; the reply tells each asked target ("sharetype" "0_1_4") that it went out ("0_0|1_0").
	 * WNS turns away a summary holding a word of sensitive.json (-7005).
	 */
	static CommInterfaceRsp share(Call c) throws IOException, PicShowServer.Refused {
		for (JsonElement word : read("sensitive.json").getAsJsonArray())
			if (c.p("summary") != null && c.p("summary").contains(word.getAsString()))
				throw new PicShowServer.Refused(-7005);
		Map<String, String> record = new LinkedHashMap<>(c.params);
		record.put("uin", c.uin);
		PicShowServer.SHARES.add(record);
		List<String> done = new ArrayList<>();
		for (String type : c.p("sharetype") == null ? new String[0] : c.p("sharetype").split("_"))
			if (!type.isEmpty())
				done.add(type + "_0");
		CommInterfaceRsp rsp = ok(new JsonObject());
		rsp.msg = String.join("|", done);
		return rsp;
	}
}
