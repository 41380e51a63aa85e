/*
 * Turns AAR dependencies and the app's resources into what kotlinc, javac and Robolectric need:
 * unpacked classes, a binary resource table, R classes and a test config. main runs four steps in
 * order, and each feeds the next: exploded AAR folders become -S inputs of one aapt run, aapt's
 * R.txt supplies the ids for the library R classes, and its R.java for the app package is checked
 * against the one in the source tree. sanitizeRes writes a copy of each library's res that aapt1
 * accepts, checking names against a framework dump it loads once into static fields. main must
 * therefore set base, target, aaptExe and frameworkApk before the first sanitizeRes call. Marker
 * files named .done let AARs and cleaned folders that have not changed since the last run be
 * skipped.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by exec-maven-plugin (java single-file source launch, JDK 11+):
 *   java build/AndroidResources.java <basedir> <aapt> <framework-res.apk>
 *
 * 1. Explodes every AAR that maven-dependency-plugin copied to target/aars/{main,test}:
 *    classes.jar and libs/*.jar go into target/classes (test-only AARs: target/test-classes),
 *    so kotlinc, javac and Surefire see them; res/, R.txt and AndroidManifest.xml stay in
 *    target/aar-exploded/NAME.
 * 2. aapt package (aapt1, Debian) over the app's res + every AAR's res, against framework-res.apk:
 *    writes target/resources.ap_ (binary resources for Robolectric) and R.java for the app package
 *    and, via --extra-packages, for every AAR's package (library code reads e.g. androidx.core.R).
 * 3. If the app's R.java is checked in (src/main/java/PKG/R.java) the generated one is compared
 *    with it (every checked-in id must be what aapt assigned; pin them with res/values/public.xml)
 *    and then dropped, so the checked-in file is the one compiled.
 * 4. Writes com/android/tools/test_config.properties into target/test-classes for Robolectric.
 */
public class AndroidResources {
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Path.of(args[0]).toAbsolutePath();
        String aapt = args[1];
        String framework = args[2];
        aaptExe = aapt;
        frameworkApk = framework;
        target = base.resolve("target");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path exploded = target.resolve("aar-exploded");

        // ---- 1. explode AARs
        Map<String, Path> main = aars(target.resolve("aars/main"));
        Map<String, Path> test = aars(target.resolve("aars/test"));
        // An AAR found in both folders counts as main only, so its jars land in target/classes and
        // its activities are not added to the test manifest.
        test.keySet().removeAll(main.keySet());
        List<Path> aarDirs = new ArrayList<>();
        Map<String, String> kotlinModules = new HashMap<>();
        // Main AARs come first and test-only AARs after, each group sorted by name, which fixes
        // the order of the -S folders and of the kotlin_module warnings.
        for (var e : concat(main, test).entrySet()) {
            Path dir = exploded.resolve(e.getKey());
            Path marker = dir.resolve(".done");
            boolean isTest = test.containsKey(e.getKey());
            // The AAR is unpacked again over its old folder when the .done marker is missing or
            // older than the AAR file, e.g. an AAR copied after the last run.
            if (!Files.exists(marker) || Files.getLastModifiedTime(marker).compareTo(Files.getLastModifiedTime(e.getValue())) < 0) {
                unzip(e.getValue(), dir, n -> true);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs")))
                    try (var s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
                // Everything under META-INF is skipped except .kotlin_module files and service
                // registrations; all other entries are copied with overwrite, so a class present
                // in two jars ends up as the copy from the last jar unpacked.
                for (Path jar : jars)
                    unzip(jar, isTest ? testClasses : classes,
                          n -> !n.startsWith("META-INF/") || n.endsWith(".kotlin_module") || n.startsWith("META-INF/services/"));
                // The marker is written only after every jar is unpacked, so a run that fails
                // midway leaves no marker and the AAR is exploded again next time.
                Files.writeString(marker, "");
            }
            aarDirs.add(dir);
            // report .kotlin_module name clashes (a lost one hides top-level functions from kotlinc)
            Path cj = dir.resolve("classes.jar");
            // Every AAR's classes.jar is scanned on each run, not just freshly exploded ones, so
            // clashes are reported even when nothing was unpacked.
            if (Files.exists(cj)) try (ZipFile z = new ZipFile(cj.toFile())) {
                for (var en : Collections.list(z.entries())) {
                    if (en.getName().endsWith(".kotlin_module")) {
                        // put makes the current AAR the owner and returns the earlier one, so a
                        // third AAR with the same module name is reported against the second.
                        String prev = kotlinModules.put(en.getName(), e.getKey());
                        if (prev != null) System.err.println("WARNING: " + en.getName() + " in both " + prev + " and " + e.getKey());
                    }
                }
            }
        }

        // ---- 2. aapt
        Path srcManifest = base.resolve("src/main/AndroidManifest.xml");
        // The app's package names the R.java path checked in step 3, and library manifests with
        // this same package get no R class of their own in step 2b.
        String appPackage = manifestPackage(srcManifest);
        // test manifest = app manifest + the <activity> entries of test-only AARs (ui-test-manifest's
        // ComponentActivity, which createComposeRule() launches); no other manifest merging is done
        String mf = Files.readString(srcManifest);
        StringBuilder extra = new StringBuilder();
        for (String t : test.keySet()) {
            Path m = exploded.resolve(t).resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            // Comments are stripped first so that commented-out activities are not copied; the
            // pattern takes either a self-closing activity or an element up to its first closing
            // tag, and tools: attributes are removed from each match.
            Matcher am = Pattern.compile("<activity\\b[^>]*?/>|<activity\\b.*?</activity>", Pattern.DOTALL)
                    .matcher(Files.readString(m).replaceAll("<!--.*?-->", ""));
            while (am.find()) extra.append("        ").append(am.group().replaceAll("\\s+tools:\\w+=\"[^\"]*\"", "")).append("\n");
        }
        Path manifest = target.resolve("AndroidManifest.xml");
        Files.writeString(manifest, mf.replace("</application>", extra + "    </application>"));
        Path appRes = base.resolve("src/main/res");
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m puts R.java under package folders inside gen, and --output-text-symbols writes R.txt
        // into target, which step 2b reads back as the id table.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", target.toString()));
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        // pin every id of a checked-in app R.java: generate res/values/public.xml from it
        // (and of every other checked-in R.java, e.g. a library's R whose resources the app ships)
        List<Path> checkedInRs;
        // The paths are sorted so that when two R.java files declare the same type and name, the
        // later path's id wins in the TreeMap below, the same on every run.
        try (var s = Files.walk(base.resolve("src/main/java"))) { checkedInRs = s.filter(f -> f.getFileName().toString().equals("R.java")).sorted().collect(Collectors.toList()); }
        // Pinning is skipped when the app already has its own values/public.xml; otherwise each id
        // comes from rIds, e.g. string.app_name = 0x7f010000 is stored as 2130771968 and written
        // back as id="0x7f010000".
        if (!checkedInRs.isEmpty() && !Files.exists(appRes.resolve("values/public.xml"))) {
            StringBuilder px = new StringBuilder("<resources>\n");
            Map<String, String> pinned = new TreeMap<>();
            for (Path r : checkedInRs) pinned.putAll(rIds(Files.readString(r)));
            for (var e : pinned.entrySet()) {
                String[] tn = e.getKey().split("\\.");
                // Styleable entries in R.java are indexes into attribute arrays, not resource ids,
                // so they get no public entry.
                if (tn[0].equals("styleable")) continue;
                px.append("  <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1])
                  .append("\" id=\"0x").append(Long.toHexString(Long.parseLong(e.getValue()))).append("\"/>\n");
            }
            Path pub = target.resolve("public-res/values/public.xml");
            Files.createDirectories(pub.getParent());
            Files.writeString(pub, px.append("</resources>\n"));
            // The folder passed is public-res, the parent of values, because aapt expects a
            // resource folder that holds type subfolders.
            cmd.add("-S"); cmd.add(pub.getParent().getParent().toString());
        }
        Map<String, List<Path>> libPackages = new TreeMap<>();
        // stand-in libraries' resources (stubs/*-res/NAME: AndroidManifest.xml, res/, R.txt), linked like AARs
        try (var s = Files.list(base.resolve("stubs"))) {
            for (Path lib : s.filter(d -> d.getFileName().toString().endsWith("-res")).collect(Collectors.toList()))
                try (var l = Files.list(lib)) { l.filter(Files::isDirectory).sorted().forEach(aarDirs::add); }
        } catch (NoSuchFileException ignored) { }
        for (Path dir : aarDirs) {
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                // Folders under stubs get a stub- prefix, so their cleaned copy in target/aar-res
                // cannot share a folder with an AAR of the same name.
                Path fixed = sanitizeRes(res, (dir.startsWith(base.resolve("stubs")) ? "stub-" : "") + dir.getFileName());
                cmd.add("-S"); cmd.add(fixed.toString());
            }
            Path m = dir.resolve("AndroidManifest.xml");
            if (Files.exists(m)) {
                String p = manifestPackage(m);
                // A null package is swapped for a placeholder path element only so that the path
                // can be built; the p != null test below then rejects it.
                boolean checkedInR = Files.exists(base.resolve("src/main/java").resolve(p == null ? "-" : p.replace('.', '/')).resolve("R.java"));
                // A library package gets its own R class only when it differs from the app
                // package, has no R.java in the source tree and its folder has an R.txt; several
                // folders with one package share one entry, and their R.txt files are read in
                // aarDirs order.
                if (p != null && !p.equals(appPackage) && !checkedInR && Files.exists(dir.resolve("R.txt"))) libPackages.computeIfAbsent(p, k -> new ArrayList<>()).add(dir.resolve("R.txt"));
            }
        }
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd));
        Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is read to the end before waitFor, because with stderr merged into stdout a
        // full pipe would otherwise stall aapt.
        String out = new String(pr.getInputStream().readAllBytes());
        int rc = pr.waitFor();
        if (rc != 0) { System.err.println(out); throw new RuntimeException("aapt failed, rc=" + rc); }
        if (!out.isBlank()) Files.writeString(target.resolve("aapt.log"), out);

        // ---- 2b. R classes of the libraries, from each AAR's R.txt with the ids of the app's table
        // (what AGP does; aapt's --extra-packages would write the whole table into every package: 400 MB here)
        Map<String, String> table = new HashMap<>();
        // R.txt lines have four fields, e.g. "int string app_name 0x7f010000"; the limit of 4
        // keeps an int[] value such as "{ 0x7f020000, 0x7f020001 }" in one piece, and the key is
        // the class and name.
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) table.put(f[1] + " " + f[2], f[3]);
        }
        Path libGen = target.resolve("generated-sources/lib-r");
        deleteTree(libGen);
        int missing = 0;
        for (var e : libPackages.entrySet()) {
            Map<String, StringBuilder> byClass = new TreeMap<>();
            Set<String> done = new HashSet<>();
            for (Path rTxt : e.getValue()) for (String line : Files.readAllLines(rTxt)) {
                String[] f = line.split(" ", 4);
                // done holds the class and name pairs already written, so a symbol that appears in
                // several R.txt files of one package is emitted once, from the first file.
                if (f.length < 4 || !done.add(f[1] + " " + f[2])) continue;
                String v = table.get(f[1] + " " + f[2]);
                // A symbol absent from the app table still gets a field, 0 for int and an empty
                // array for int[], so library code that references it compiles; missing counts
                // these for the message below.
                if (v == null) { missing++; v = f[0].equals("int[]") ? "{ }" : "0"; }
                byClass.computeIfAbsent(f[1], k -> new StringBuilder())
                       .append("    public static final ").append(f[0]).append(' ').append(f[2]).append(" = ").append(v).append(";\n");
            }
            // Inner classes come out in name order from the TreeMap, and each one holds its fields
            // in the order they were first seen.
            StringBuilder j = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (var c : byClass.entrySet())
                j.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
            j.append("}\n");
            Path rOut = libGen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(rOut.getParent());
            Files.writeString(rOut, j);
        }
        if (missing > 0) System.out.println("[AndroidResources] " + missing + " library R symbols not in the table (dropped for aapt1), set to 0");

        // ---- 3. keep a checked-in app R.java, after checking it against what aapt assigned
        String rel = appPackage.replace('.', '/') + "/R.java";
        Path checkedIn = base.resolve("src/main/java").resolve(rel);
        if (Files.exists(checkedIn)) {
            // Both sides go through rIds, so hex in one file and decimal in the other still
            // compare equal.
            Map<String, String> want = rIds(Files.readString(checkedIn)), got = rIds(Files.readString(gen.resolve(rel)));
            List<String> bad = new ArrayList<>();
            // Only ids present in the checked-in file are checked: one that aapt lacks shows as
            // aapt=null and fails the build, while extra ids that aapt assigned are allowed.
            for (var w : want.entrySet())
                if (!w.getValue().equals(got.get(w.getKey())))
                    bad.add(w.getKey() + " checked-in=" + w.getValue() + " aapt=" + got.get(w.getKey()));
            if (!bad.isEmpty()) throw new RuntimeException("checked-in R.java disagrees with aapt (pin ids in res/values/public.xml):\n  " + String.join("\n  ", bad));
            Files.delete(gen.resolve(rel));
            System.out.println("[AndroidResources] checked-in " + rel + ": " + want.size() + " ids match aapt's table");
        }

        // ---- 4. Robolectric's test config
        Path assets = base.resolve("src/main/assets");
        // The merged resources point at src/main/res, not at the cleaned AAR copies; the binary
        // resources come from resources.ap_.
        Properties p = new Properties();
        p.setProperty("android_merged_manifest", manifest.toString());
        p.setProperty("android_merged_resources", appRes.toString());
        p.setProperty("android_merged_assets", assets.toString());
        p.setProperty("android_resource_apk", target.resolve("resources.ap_").toString());
        p.setProperty("android_custom_package", appPackage);
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        try (var w = Files.newBufferedWriter(cfg)) { p.store(w, "written by build/AndroidResources.java"); }
        System.out.println("[AndroidResources] " + main.size() + " main + " + test.size() + " test AARs, "
                + libPackages.size() + " library R packages, apk " + target.resolve("resources.ap_"));
    }

    /**
     * AAR resources are written for aapt2; Debian's aapt1 (Android 10, API 29 framework) needs a
     * cleaned copy: <id name=".."/> -> <item type="id" .../>; <macro>s inlined and dropped;
     * duplicate attrs in a declare-styleable dropped; android: attrs newer than the framework-res
     * (e.g. android:lStar, API 31) dropped; references to newer framework colors/dimens
     * (@android:color/system_accent1_600, ...) replaced by transparent / 0dp.
     */
    static final int MAX_RES_API = Integer.getInteger("maxResApi", 99);
    /**
     * The first sanitizeRes call fills these from aapt dump output: frameworkRes holds type/name
     * pairs such as attr/textColor, and frameworkAttrs holds only the attr names.
     */
    static Set<String> frameworkAttrs, frameworkRes;
    static String aaptExe, frameworkApk;

    /**
     * Returns target/aar-res/NAME/res, the folder aapt reads in place of res.
     */
    static Path sanitizeRes(Path res, String name) throws IOException, InterruptedException {
        Path outRes = target.resolve("aar-res").resolve(name).resolve("res");
        Path marker = outRes.resolveSibling(".done");
        // The last copy is reused when its .done marker is at least as new as the res folder
        // itself; folders under stubs are always rewritten.
        if (!res.startsWith(base.resolve("stubs")) && Files.exists(marker) && Files.getLastModifiedTime(marker).compareTo(Files.getLastModifiedTime(res)) >= 0) return outRes;
        if (frameworkAttrs == null) {
            Process p = new ProcessBuilder(aaptExe, "dump", "resources", frameworkApk).redirectErrorStream(true).start();
            String dump = new String(p.getInputStream().readAllBytes());
            p.waitFor();
            frameworkAttrs = new HashSet<>();
            frameworkRes = new HashSet<>();
            // Matches names such as android:attr/textColor in the dump, with group 1 as the type
            // and group 2 as the name.
            Matcher m = Pattern.compile("android:(\\w+)/([A-Za-z0-9_.]+)").matcher(dump);
            while (m.find()) {
                frameworkRes.add(m.group(1) + "/" + m.group(2));
                if (m.group(1).equals("attr")) frameworkAttrs.add(m.group(2));
            }
        }
        // The whole aar-res/NAME folder, marker included, is removed before writing, so files
        // dropped from the AAR do not linger.
        deleteTree(outRes.getParent());
        List<Path> files;
        try (var s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        // macros (aapt2 only): collect from all values files of this AAR
        Map<String, String> macros = new HashMap<>();
        // All macro definitions of the AAR are gathered before any file is rewritten, so a @macro
        // use can resolve to a definition in another values file.
        Pattern macroP = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
        for (Path f : files) {
            if (!res.relativize(f).toString().startsWith("values") || !f.toString().endsWith(".xml")) continue;
            Matcher m = macroP.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Pattern vq = Pattern.compile("-v(\\d+)(-|$)");
        for (Path f : files) {
            Path rel = res.relativize(f);
            String folder = rel.getName(0).toString();
            Matcher v = vq.matcher(folder);
            // Folders with an API qualifier above maxResApi are left out, e.g. values-v31 when run
            // with -DmaxResApi=29, since 31 > 29; the default of 99 keeps nearly all of them.
            if (v.find() && Integer.parseInt(v.group(1)) > MAX_RES_API) continue;
            Path out = outRes.resolve(rel);
            Files.createDirectories(out.getParent());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, out); continue; }
            String t = Files.readString(f);
            if (!macros.isEmpty()) {
                // Definitions are removed from every file, and a @macro name with no definition is
                // left as written.
                t = macroP.matcher(t).replaceAll("");
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
                m.appendTail(sb);
                t = sb.toString();
            }
            // references to framework resources newer than API 29 (Material You system colors, ...)
            {
                Matcher m = Pattern.compile("@android:(color|dimen)/([A-Za-z0-9_.]+)").matcher(t);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    // A framework color or dimen that appears in the dump is kept; any other
                    // becomes @android:color/transparent or the literal 0dp.
                    String rep = frameworkRes.contains(m.group(1) + "/" + m.group(2)) ? m.group(0)
                            : m.group(1).equals("color") ? "@android:color/transparent" : "0dp";
                    m.appendReplacement(sb, Matcher.quoteReplacement(rep));
                }
                m.appendTail(sb);
                t = sb.toString();
            }
            if (folder.startsWith("values")) {
                t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                     .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // drop unknown framework attrs in styleables and styles
                t = replaceUnknown(t, Pattern.compile("\\s*<attr\\s+name=\"android:([A-Za-z0-9_]+)\"\\s*/>"));
                // Style items whose android: attribute the framework lacks are dropped together
                // with their value; items whose value contains a tag are not matched.
                t = replaceUnknown(t, Pattern.compile("\\s*<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>"));
                // duplicate attrs inside one declare-styleable
                Matcher ds = Pattern.compile("<declare-styleable[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL).matcher(t);
                StringBuilder sb = new StringBuilder();
                // Each declare-styleable gets its own seen set, so the first self-closing attr of
                // a name stays and later ones in the same block go; the same name in two blocks
                // stays in both.
                while (ds.find()) {
                    Set<String> seen = new HashSet<>();
                    Matcher a = Pattern.compile("\\s*<attr\\s+name=\"([^\"]+)\"\\s*/>").matcher(ds.group(0));
                    StringBuilder b = new StringBuilder();
                    while (a.find()) a.appendReplacement(b, seen.add(a.group(1)) ? Matcher.quoteReplacement(a.group(0)) : "");
                    a.appendTail(b);
                    ds.appendReplacement(sb, Matcher.quoteReplacement(b.toString()));
                }
                ds.appendTail(sb);
                t = sb.toString();
                // enum value newer than API 29
                t = t.replaceAll("\\s*<item\\s+name=\"android:windowLayoutInDisplayCutoutMode\"\\s*>always</item>", "");
                // aapt1: "Fraction types not allowed" in <dimen>
                t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                // redefining a framework attr's format inside a styleable: aapt1 says "already defined"
                t = t.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"android:", "<attr name=\"android:")
                     .replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
            } else {
                // In every file outside values folders, an android: attribute whose name is not in
                // the framework dump is removed along with its value.
                t = replaceUnknown(t, Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\""));
                // aapt1 wants an id defined before use ("@id/x" above the "@+id/x"): declare it on use
                t = t.replace("\"@id/", "\"@+id/");
            }
            Files.writeString(out, t);
        }
        // The marker is written last, so a failed run leaves none and the next run cleans the
        // folder and rewrites it.
        Files.writeString(marker, "");
        return outRes;
    }

    /**
     * Keeps each match whose group 1 is a known framework attribute and deletes the rest;
     * frameworkAttrs must already have been loaded by sanitizeRes.
     */
    static String replaceUnknown(String t, Pattern p) {
        Matcher m = p.matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group(0)) : "");
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Maps "class.field" to the id as a decimal string, taking the class from the latest line
     * containing "class Name"; e.g. 0x7f010000 under class string gives string.app_name ->
     * 2130771968. Array fields and lines without an int constant are skipped.
     */
    static Map<String, String> rIds(String java) {
        Map<String, String> m = new TreeMap<>();
        String cls = null;
        for (String line : java.split("\n")) {
            Matcher c = Pattern.compile("class (\\w+)").matcher(line);
            if (c.find()) cls = c.group(1);
            Matcher f = Pattern.compile("static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);").matcher(line);
            if (f.find() && cls != null) m.put(cls + "." + f.group(1), String.valueOf(Long.decode(f.group(2))));
        }
        return m;
    }

    static Map<String, Path> aars(Path dir) throws IOException {
        Map<String, Path> m = new TreeMap<>();
        if (Files.isDirectory(dir)) try (var s = Files.list(dir)) {
            s.filter(p -> p.toString().endsWith(".aar")).forEach(p -> m.put(p.getFileName().toString().replaceAll("\\.aar$", ""), p));
        }
        return m;
    }

    /**
     * a's keys come first in their order, then the new keys of b; a key found in both keeps a's
     * place but takes b's value.
     */
    static <K, V> Map<K, V> concat(Map<K, V> a, Map<K, V> b) { Map<K, V> m = new LinkedHashMap<>(a); m.putAll(b); return m; }

    static boolean hasFiles(Path dir) throws IOException { try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); } }

    /**
     * Returns the first package="..." found anywhere in the file, or null when there is none.
     */
    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    interface NameFilter { boolean accept(String name); }

    static void unzip(Path zip, Path dest, NameFilter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.accept(e.getName())) continue;
                // Entries whose normalized path falls outside dest, e.g. "../x", are skipped.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse path order puts children before their parent, so each folder is empty by the
        // time it is deleted; failed deletes are ignored.
        try (var s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete()); }
    }
}
