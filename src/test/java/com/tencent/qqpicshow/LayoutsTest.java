package com.tencent.qqpicshow;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qqpicshow.ui.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	/**
	 * Each compiled class's layouts inflate (in a BaseActivity, which some views need), and every id the class
	 * looks up with findViewById is in them or in those of a class it names or that names it (an adapter's items,
	 * a helper on its screen).
	 */
	@Test
	public void layoutsHoldTheIdsTheirClassesLookUp() throws Exception {
		Activity a = Robolectric.setupActivity(BaseActivity.class);
		Pattern layout = Pattern.compile("(?<![\\w.])R\\.layout\\.(\\w+)"), id = Pattern.compile("findViewById\\(\\s*R\\.id\\.(\\w+)");
		Path root = Paths.get("src/main/java");
		Map<String, String> srcs = new TreeMap<>();
		try (Stream<Path> files = Files.walk(root)) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				String cls = root.relativize(f).toString().replace(".java", "");
				if (getClass().getClassLoader().getResource(cls + ".class") != null)
					srcs.put(cls.replace('/', '.'), new String(Files.readAllBytes(f), UTF_8));
			}
		}
		List<String> faults = new ArrayList<>();
		Map<String, List<View>> views = new HashMap<>();
		srcs.forEach((cls, src) -> {
			for (Matcher m = layout.matcher(src); m.find();)
				try {
					views.computeIfAbsent(cls, k -> new ArrayList<>()).add(LayoutInflater.from(a)
							.inflate(R.layout.class.getField(m.group(1)).getInt(null), new FrameLayout(a), true));
				} catch (Exception e) {
					faults.add(cls + " " + m.group(1) + ": " + e);
				}
		});
		for (String cls : views.keySet()) {
			List<View> in = new ArrayList<>();
			views.forEach((k, v) -> {
				if (k.equals(cls) || named(srcs.get(cls), k) || named(srcs.get(k), cls))
					in.addAll(v);
			});
			for (Matcher m = id.matcher(srcs.get(cls)); m.find();) {
				int v = R.id.class.getField(m.group(1)).getInt(null);
				if (in.stream().noneMatch(p -> p.findViewById(v) != null))
					faults.add(cls + " lacks " + m.group(1));
			}
		}
		assertEquals("", String.join("\n", faults));
	}

	private static boolean named(String src, String cls) {
		String name = cls.substring(cls.lastIndexOf('.') + 1);
		return src.contains(name) && Pattern.compile("\\b" + name + "\\b").matcher(src).find();
	}
}
