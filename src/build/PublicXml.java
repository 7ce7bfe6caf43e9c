/*
 * Writes a public.xml that fixes each resource found in the res folders to the id that a generated
 * R.java assigns it. main parses R.java into a type-to-name-to-id map, has collect gather the type
 * and name of every resource under each res root, then joins the two. Resources missing from
 * R.java get no entry and are only reported on standard output. Arguments are, in order, the
 * R.java path, the output file, then one or more res roots.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: pins every resource present in the res folders to the id that the committed R.java
 * gives it, so that aapt's resource table and R.java agree.
 * Usage: java PublicXml.java R.java out/values/public.xml res1 [res2 ...]
 */
public class PublicXml {
	private static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
	/**
	 * Only int constants written in decimal match; hex values such as 0x7f050000 and array fields
	 * are skipped, so R.java must write its ids in decimal.
	 */
	private static final Pattern FIELD = Pattern.compile("public static final int (\\w+) = (\\d+);");
	private static final Pattern VALUE = Pattern.compile(
			"<(string|color|dimen|style|attr|bool|integer|array|string-array|integer-array|plurals|item|declare-styleable|drawable)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
	private static final Pattern ITEM_TYPE = Pattern.compile("type=\"(\\w+)\"");
	private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

	public static void main(String[] args) throws IOException {
		Map<String, Map<String, Long>> ids = new TreeMap<>();
		String type = null;
		for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
			Matcher c = CLASS.matcher(line);
			if (c.find()) {
				type = c.group(1);
				continue;
			}
			Matcher f = FIELD.matcher(line);
			// styleable fields are attribute indexes or index arrays, not resource ids.
			if (f.find() && type != null && !type.equals("styleable")) {
				ids.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), Long.parseLong(f.group(2)));
			}
		}
		Map<String, Set<String>> present = new TreeMap<>();
		for (int i = 2; i < args.length; i++) {
			try (Stream<Path> files = Files.walk(Paths.get(args[i]))) {
				// Casting the method reference to Iterable lets a for-each loop drain the stream
				// while try-with-resources still closes it.
				for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
					collect(p, present);
				}
			}
		}
		// Every id of R.java is declared, so that layouts may name any of them.
		present.computeIfAbsent("id", k -> new TreeSet<>()).addAll(ids.getOrDefault("id", Map.of()).keySet());
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		// Ids that R.java defines are declared as id items ahead of the public entries; ids found
		// only in the res folders are left to the loop below, which reports them.
		for (String id : present.get("id")) {
			if (ids.get("id").containsKey(id)) {
				out.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
			}
		}
		for (Map.Entry<String, Set<String>> e : present.entrySet()) {
			for (String name : e.getValue()) {
				Long id = ids.getOrDefault(e.getKey(), Map.of()).get(name);
				if (id != null) {
					// %08x prints the id as eight hex digits, e.g. 2131034112 becomes 0x7f050000.
					out.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", e.getKey(), name, id));
				} else {
					System.out.println("PublicXml: not in R.java: " + e.getKey() + "/" + name);
				}
			}
		}
		out.append("</resources>\n");
		Path target = Paths.get(args[1]);
		Files.createDirectories(target.getParent());
		Files.write(target, out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void collect(Path p, Map<String, Set<String>> present) throws IOException {
		String dir = p.getParent().getFileName().toString();
		// The type is the folder name before its first dash, so drawable-hdpi gives drawable; the
		// name drops the extension, with .9.png removed as a whole, so btn.9.png gives btn.
		String type = dir.split("-")[0];
		String file = p.getFileName().toString();
		String name = file.replaceAll("\\.9\\.png$|\\.[^.]+$", "");
		if (file.equals("public.xml")) {
			return;
		}
		// Only XML files are read; any other file counts by its name alone.
		String text = file.endsWith(".xml") ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : "";
		if (!type.equals("values")) {
			present.computeIfAbsent(type, k -> new TreeSet<>()).add(name);
		} else {
			Matcher m = VALUE.matcher(text);
			while (m.find()) {
				String kind = m.group(1);
				// An item tag without a type attribute, as inside a style, adds nothing.
				if (kind.equals("item")) {
					Matcher t = ITEM_TYPE.matcher(m.group(2) + m.group(4));
					if (!t.find()) {
						continue;
					}
					kind = t.group(1);
				}
				if (kind.endsWith("-array")) {
					kind = "array";
				}
				// Names containing a colon, such as android:orientation, add no entry, and neither
				// do declare-styleable names.
				if (!kind.equals("declare-styleable") && !m.group(3).contains(":")) {
					present.computeIfAbsent(kind, k -> new TreeSet<>()).add(m.group(3));
				}
			}
		}
		// Every XML file, in values or not, also declares each @+id/ name it contains.
		Matcher id = NEW_ID.matcher(text);
		while (id.find()) {
			present.computeIfAbsent("id", k -> new TreeSet<>()).add(id.group(1));
		}
	}
}
