/*
 * Build step, not part of the app. Maven runs it before compiling (see pom.xml):
 *  1. puts the classes of every AAR that maven-dependency-plugin copied to target/aar into
 *     target/classes, since Maven puts no AAR on a class path;
 *  2. compiles src/main/res with the libraries' resources using Debian's aapt, after making the
 *     libraries' resources readable for aapt v1, and pins every resource that the given R classes
 *     name to the id they hold;
 *  3. tells Robolectric where the compiled resources and the manifest are;
 *  4. makes the certificate of the survey backend stand-in (stubs/) and a trust store holding it.
 *
 * Usage: java build/AndroidBuild.java <project dir> <framework-res.apk>
 */

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One instance runs the whole build. Its macro table is filled from every library before any
 * library is copied, because each copy expands macros that other libraries define.
 */
public class AndroidBuild {

    /**
     * Written to Robolectric's config as the app's custom package name.
     */
    private static final String APP_PACKAGE = "com.dallemex.zampliasurveys";
    /**
     * Both files are read line by line by writePublicIds and must exist, or the build stops.
     */
    private static final String[] GIVEN_R = {
            "src/main/java/com/dallemex/zampliasurveys/R.java",
            "src/main/java/com/dallemex/zampliasdk/R.java"};
    /** Libraries whose resources win over the others', as the libraries that use them would have it. */
    private static final List<String> FIRST = List.of("material", "appcompat");
    /**
     * Both "values-v31" and "values-night-v31" give 31, while "values-v21" gives 21.
     */
    private static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)(-|$)");
    /**
     * Matches a one-line definition with no child tags: group 1 is the name and group 2 the value.
     * Leading whitespace is part of the match, so removing a definition also removes its
     * indentation.
     */
    private static final Pattern MACRO = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
    private static final Pattern R_CLASS = Pattern.compile("static final class (\\w+)");
    /**
     * Only fields written as "static int name = decimal;" match, so a field declared final or
     * given a hex value is not pinned.
     */
    private static final Pattern R_FIELD = Pattern.compile("static int (\\w+) = (\\d+);");
    /**
     * DOTALL lets a block span several lines. Group 1 is the attribute the block stands for, group
     * 2 the root tag of the inline resource, and group 3 the rest up to the closing aapt:attr.
     */
    private static final Pattern INLINE = Pattern.compile(
            "<aapt:attr name=\"([^\"]+)\">\\s*(<[a-zA-Z-]+)(.*?)</aapt:attr>", Pattern.DOTALL);

    private final Path base;
    private final Path target;
    /**
     * This folder is deleted at the start of every run. target/classes and target/stub lie outside
     * it and persist between runs.
     */
    private final Path work;
    /**
     * Filled in library order, so when two libraries define the same name, the later library's
     * value wins.
     */
    private final Map<String, String> macros = new LinkedHashMap<>();

    private AndroidBuild(Path base) {
        this.base = base;
        this.target = base.resolve("target");
        this.work = target.resolve("android");
    }

    public static void main(String[] args) throws Exception {
        AndroidBuild build = new AndroidBuild(Paths.get(args[0]).toAbsolutePath().normalize());
        build.run(Paths.get(args[1]));
    }

    private void run(Path frameworkRes) throws Exception {
        // Leftovers from an earlier run would break the copies below, which use Files.copy without
        // replacing existing files.
        deleteTree(work);
        Files.createDirectories(target.resolve("classes"));
        List<Path> libraries = new ArrayList<>();
        Set<String> extraPackages = new LinkedHashSet<>();
        try (Stream<Path> aars = Files.list(target.resolve("aar"))) {
            // Sorting gives a fixed order. Since extracted classes overwrite each other, a class
            // found in two AARs ends up as the copy from the alphabetically later one.
            for (Path aar : aars.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                Path dir = work.resolve("aar").resolve(aar.getFileName().toString().replace(".aar", ""));
                unzip(Files.newInputStream(aar), dir, name -> true);
                addClasses(dir);
                // Only AARs that have resources are passed to aapt. Those that also have a
                // non-empty R.txt add their package to --extra-packages, so aapt writes an R class
                // for it; a resource AAR with an empty R.txt gets no R class.
                if (Files.isDirectory(dir.resolve("res"))) {
                    libraries.add(dir);
                    Path rTxt = dir.resolve("R.txt");
                    if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                        extraPackages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
                    }
                }
            }
        }
        // Libraries named in FIRST come first, in the listed order, and the rest follow sorted by
        // path. This becomes the -S order, so it decides which library's resource aapt keeps when
        // two clash.
        libraries.sort(Comparator.comparing(AndroidBuild::rank).thenComparing(Path::toString));

        for (Path library : libraries) {
            collectMacros(library.resolve("res"));
        }
        // -m writes the R sources into package folders under -J, and --auto-add-overlay lets each
        // later -S folder add resources the earlier ones lack. If no library adds an extra
        // package, the option gets an empty string.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString(),
                "-J", work.resolve("gen").toString(),
                "-F", work.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", extraPackages)));
        // The resources are copied so that public.xml can be written into the copy rather than
        // into src/main/res.
        Path appRes = work.resolve("res/app");
        copyTree(base.resolve("src/main/res"), appRes);
        writePublicIds(appRes);
        // The app's folder is passed as the first -S. Across -S folders aapt keeps the first
        // definition of a resource, so the app's resources override the libraries'.
        command.addAll(List.of("-S", appRes.toString()));
        for (Path library : libraries) {
            Path res = work.resolve("res").resolve(library.getFileName());
            copyLibraryRes(library.resolve("res"), res);
            command.addAll(List.of("-S", res.toString()));
        }
        // aapt writes into gen but does not create the folder.
        Files.createDirectories(work.resolve("gen"));
        // A non-zero exit throws with aapt's output, so no Robolectric config is written after a
        // failed compile.
        exec(command);
        // The given R classes are the app's and the SDK's R; aapt's copy for the app is not used.
        deleteTree(work.resolve("gen/com/dallemex"));

        // Robolectric reads this file from the test class path, which includes
        // target/test-classes. The app's own manifest is given as the merged manifest.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + work.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
        makeStubCertificate();
    }

    /**
     * For example, "material-1.9.0" gives 0, "appcompat-resources-1.6.1" gives 1 because it starts
     * with "appcompat-", and "core-1.9.0" gives FIRST.size(), which is 2.
     */
    private static int rank(Path library) {
        String name = library.getFileName().toString();
        for (int i = 0; i < FIRST.size(); i++) {
            if (name.startsWith(FIRST.get(i) + "-")) {
                return i;
            }
        }
        return FIRST.size();
    }

    // ------------------------------------------------------------------ classes

    private void addClasses(Path aar) throws IOException {
        // Collects classes.jar plus any jars under libs; a missing classes.jar is skipped by the
        // exists check below.
        List<Path> jars = new ArrayList<>();
        jars.add(aar.resolve("classes.jar"));
        if (Files.isDirectory(aar.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(aar.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            if (Files.exists(jar)) {
                // Copies only .class entries outside META-INF, leaving out module-info.class, so
                // versioned copies and module descriptors stay out of target/classes.
                unzip(Files.newInputStream(jar), target.resolve("classes"),
                        name -> name.endsWith(".class") && !name.startsWith("META-INF/")
                                && !name.endsWith("module-info.class"));
            }
        }
    }

    private interface NameFilter {
        boolean accept(String name);
    }

    private static void unzip(InputStream input, Path into, NameFilter filter) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(input)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // An entry whose normalised path leaves into, such as "../x", is skipped, and so
                // are folder entries. Parent folders are created from each file's path instead.
                Path out = into.resolve(entry.getName()).normalize();
                if (entry.isDirectory() || !out.startsWith(into) || !filter.accept(entry.getName())) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Copies only the current entry; a file at the same path from an earlier archive
                // is overwritten.
                Files.copy(zip, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Takes the first package="…" found in the raw manifest text; if there is none, it throws and
     * stops the build.
     */
    private static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) {
            throw new IOException("No package in " + manifest);
        }
        return m.group(1);
    }

    // ------------------------------------------------------------------ library resources

    private void collectMacros(Path res) throws IOException {
        for (Path file : files(res)) {
            // Reads any folder whose name starts with "values", including qualified ones such as
            // values-v21.
            if (file.getParent().getFileName().toString().startsWith("values")) {
                Matcher m = MACRO.matcher(Files.readString(file));
                while (m.find()) {
                    macros.put(m.group(1), m.group(2).trim());
                }
            }
        }
    }

    /** Copies a library's resources, rewritten where aapt v1 cannot read them. */
    private void copyLibraryRes(Path from, Path to) throws IOException {
        for (Path file : files(from)) {
            String folder = file.getParent().getFileName().toString();
            Matcher api = API_QUALIFIER.matcher(folder);
            // Drops every folder qualified with API 31 or above, for example drawable-v31 or
            // values-night-v33; values-v21 is kept.
            if (api.find() && Integer.parseInt(api.group(1)) >= 31) {
                continue;
            }
            Path out = to.resolve(from.relativize(file));
            Files.createDirectories(out.getParent());
            if (!file.toString().endsWith(".xml")) {
                Files.copy(file, out);
                continue;
            }
            String text = Files.readString(file);
            // Definitions are removed before expansion, so the output holds neither macro
            // definitions nor @macro/ references.
            text = MACRO.matcher(text).replaceAll("");
            text = expandMacros(text);
            // Rewrites <id name="x"/> as the equivalent item of type id.
            text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // Removes the format from declarations of android: attributes, whether format comes
            // after the name or before it.
            text = text.replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
            // Turns the bare android:lStar reference into a local float attribute named
            // android_lStar.
            text = text.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
            // For example, <dimen name="x">50%</dimen> becomes an item of type dimen holding the
            // same text.
            text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
            if (folder.startsWith("layout")) {
                // In layouts, every "@id/name" becomes "@+id/name", so the id is created wherever
                // it is used.
                text = text.replace("\"@id/", "\"@+id/");
            }
            // Must run after out's folder exists, since the extracted files are written beside
            // out.
            text = extractInlineResources(text, out);
            Files.writeString(out, text);
        }
    }

    private String expandMacros(String text) {
        Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = macros.get(m.group(1));
            while (value != null && value.startsWith("@macro/")) {
                value = macros.get(value.substring("@macro/".length()));
            }
            if (value == null) {
                throw new IllegalStateException("Unknown macro " + m.group());
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** Moves each {@code <aapt:attr>} into a file of its own beside {@code file}. */
    private static String extractInlineResources(String text, Path file) throws IOException {
        // Blocks are numbered per file in order of appearance, so button.xml yields
        // button__inline_0.xml, button__inline_1.xml and so on.
        String stem = file.getFileName().toString().replace(".xml", "");
        int count = 0;
        Matcher m = INLINE.matcher(text);
        while (m.find()) {
            String name = stem + "__inline_" + count++;
            // The namespace is declared on the new root, because the extracted block no longer
            // sits inside the document that declared it.
            Files.writeString(file.resolveSibling(name + ".xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + m.group(2) + " xmlns:android=\"http://schemas.android.com/apk/res/android\"" + m.group(3));
            // A file in drawable-v24 refers to its extracted blocks as @drawable/stem__inline_0
            // and so on.
            String folder = file.getParent().getFileName().toString().split("-")[0];
            // The attribute goes on the element that holds the inline resource: the tag just before it.
            int close = text.lastIndexOf('>', m.start());
            String attribute = " " + m.group(1) + "=\"@" + folder + "/" + name + "\"";
            // The new attribute goes just before that '>'. The text up to the block is kept, and
            // the block itself is dropped.
            text = text.substring(0, close) + attribute + text.substring(close, m.start()) + text.substring(m.end());
            // Matching restarts on the changed text. The block just handled is gone, so each pass
            // finds the next one.
            m = INLINE.matcher(text);
        }
        return text;
    }

    // ------------------------------------------------------------------ ids of the given R classes

    /** Pins each resource that src/main/res defines and a given R class names to that R's id. */
    private void writePublicIds(Path appRes) throws IOException {
        Map<String, String> defined = definedResources(appRes);
        // Kept sorted, so public.xml comes out identical for identical input.
        Map<String, String> pinned = new TreeMap<>();
        for (String source : GIVEN_R) {
            // Each field belongs to the last class line above it.
            String type = null;
            for (String line : Files.readAllLines(base.resolve(source))) {
                Matcher typeLine = R_CLASS.matcher(line);
                Matcher field = R_FIELD.matcher(line);
                if (typeLine.find()) {
                    type = typeLine.group(1);
                } else if (field.find()) {
                    // For example, field Theme_App under class style looks up "style/Theme.App".
                    // Fields for resources that src/main/res does not define are skipped.
                    String name = defined.get(type + "/" + field.group(1));
                    if (name != null) {
                        // An id entry "+id/x" is pinned as "id/x", and a value such as 2131230720
                        // becomes 0x7f080000. If both R sources name the same resource, the id
                        // from the later file wins.
                        pinned.put(name.replace("+", ""), String.format("0x%08x", Long.parseLong(field.group(2))));
                    }
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // aapt v1 finds no definition for a public id that layouts only create with @+id/.
        defined.forEach((key, resource) -> {
            // Keys of such entries are "id/x", so substring(3) gives x. These item declarations
            // come before the public entries in the file.
            if (resource.startsWith("+id/") && pinned.containsKey(key)) {
                xml.append(String.format("  <item type=\"id\" name=\"%s\"/>\n", key.substring(3)));
            }
        });
        pinned.forEach((key, id) -> xml.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n",
                key.substring(0, key.indexOf('/')), key.substring(key.indexOf('/') + 1), id)));
        // Replaces any public.xml that was copied from src/main/res.
        Files.writeString(appRes.resolve("values/public.xml"), xml.append("</resources>\n"));
    }

    /**
     * "type/R field name" to "type/resource name" for every resource defined under {@code res};
     * "+id/name" for an id that only a {@code @+id/} creates.
     */
    private static Map<String, String> definedResources(Path res) throws IOException {
        // put lets a real definition replace an earlier "+id/" entry, while putIfAbsent below
        // never displaces an existing one.
        Map<String, String> defined = new LinkedHashMap<>();
        Pattern value = Pattern.compile("<(string-array|integer-array|array|string|color|dimen|integer|bool|plurals|style|item)\\b([^>]*)>");
        Pattern name = Pattern.compile("\\bname=\"([^\"]+)\"");
        Pattern itemType = Pattern.compile("\\btype=\"([^\"]+)\"");
        Pattern newId = Pattern.compile("@\\+id/(\\w+)");
        for (Path file : files(res)) {
            String folder = file.getParent().getFileName().toString().split("-")[0];
            String text = file.toString().endsWith(".xml") ? Files.readString(file) : "";
            if (folder.equals("values")) {
                Matcher m = value.matcher(text);
                while (m.find()) {
                    Matcher n = name.matcher(m.group(2));
                    // Every kind of array counts as type array. A style's child <item name="…">
                    // has no type attribute, so it is skipped.
                    String type = m.group(1).endsWith("array") ? "array" : m.group(1);
                    if (type.equals("item")) {
                        Matcher t = itemType.matcher(m.group(2));
                        type = t.find() ? t.group(1) : null;
                    }
                    if (type != null && n.find()) {
                        // Dots become underscores, as in R field names: style "Theme.App" is
                        // stored under the key "style/Theme_App".
                        defined.put(type + "/" + n.group(1).replace('.', '_'), type + "/" + n.group(1));
                    }
                }
            } else {
                // The name is taken up to the first dot: "bg.9.png" in drawable-hdpi gives
                // "drawable/bg".
                String resource = file.getFileName().toString().split("\\.")[0];
                defined.put(folder + "/" + resource, folder + "/" + resource);
            }
            Matcher m = newId.matcher(text);
            while (m.find()) {
                defined.putIfAbsent("id/" + m.group(1), "+id/" + m.group(1));
            }
        }
        return defined;
    }

    // ------------------------------------------------------------------ stand-in certificate

    /** A key for the survey backend stand-in's two hosts, and a trust store with its certificate. */
    private void makeStubCertificate() throws Exception {
        Path dir = target.resolve("stub");
        // target/stub lies outside what run deletes, so the key pair is made once and reused until
        // target is cleaned.
        if (Files.exists(dir.resolve("truststore.p12"))) {
            return;
        }
        Files.createDirectories(dir);
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        String key = dir.resolve("stub.p12").toString();
        String cert = dir.resolve("stub.crt").toString();
        // Both host names go in as subject alternative names, so a TLS hostname check passes for
        // either host.
        exec(List.of(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=staging.example", "-ext",
                "SAN=dns:staging.example,dns:live.example", "-keystore", key, "-storetype", "PKCS12",
                "-storepass", "changeit"));
        // Generate, export and import must run in this order, because the import reads the
        // exported certificate.
        exec(List.of(keytool, "-exportcert", "-alias", "stub", "-keystore", key, "-storepass", "changeit",
                "-file", cert));
        exec(List.of(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cert, "-keystore",
                dir.resolve("truststore.p12").toString(), "-storetype", "PKCS12", "-storepass", "changeit"));
    }

    // ------------------------------------------------------------------ files and processes

    private static List<Path> files(Path dir) throws IOException {
        try (Stream<Path> walk = Files.walk(dir)) {
            // Sorted for a fixed order; the walk throws if the folder is missing.
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        for (Path file : files(from)) {
            Path out = to.resolve(from.relativize(file));
            Files.createDirectories(out.getParent());
            Files.copy(file, out);
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                // Reverse order puts children before their folder, so each folder is already empty
                // when it is deleted.
                for (Path path : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(path);
                }
            }
        }
    }

    private static void exec(List<String> command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so the process cannot stall on a full output pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(command.get(0) + " failed:\n" + output);
        }
    }
}
