/*
 * Build step, run by Maven before compiling (java tools/LinkResources.java, from the project
 * folder). It turns the AndroidX and Material AARs that maven-dependency-plugin copied to
 * target/aars into what javac and Robolectric need, with Debian's aapt (v1) linking against the
 * API 29 framework-res.apk:
 *   1. each AAR's classes.jar and libs/*.jar are unpacked into target/classes;
 *   2. src/main/res and each AAR's res are copied to target/res, rewritten where aapt v1 can't
 *      read them (resource folders for API 30 and up are left out);
 *   3. aapt links them into target/resources.ap_ (Robolectric's resources) and writes the app's R;
 *   4. each library's R is written from its R.txt with the final ids from the app's R.txt.
 */

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * main runs the stages in a fixed order: it lists the AARs, unpacks their classes, rebuilds
 * target/res from scratch, rewrites the XML there, runs aapt once over every resource folder, then
 * writes the R sources. While extracting AARs, main builds the folder list and the package and
 * R.txt maps that the later stages read. Library R classes need the symbol file that aapt writes,
 * so they are produced only after aapt exits with status 0. Every generated source goes through
 * writeIfChanged, so an unchanged R file keeps its time stamp.
 */
public final class LinkResources {
    /**
     * Passed to aapt with -I, so the AAR resources link against API 29's framework attributes and
     * ids; tooNew uses the same cut-off of 29.
     */
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    private static final Path TARGET = Paths.get("target");
    private static final Path AARS = TARGET.resolve("aars");
    private static final Path RES = TARGET.resolve("res");
    /**
     * Root for generated sources; the app R and each library R land here under their package path.
     */
    private static final Path R_SOURCES = TARGET.resolve("generated-sources/r");
    /**
     * aapt writes the final R.txt here through --output-text-symbols, and readSymbols reads it
     * back for the library R classes.
     */
    private static final Path SYMBOLS = TARGET.resolve("r-symbols");

    /**
     * Finds an API-level qualifier in a folder name, e.g. 31 in values-v31.
     */
    private static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)");
    /**
     * DOTALL and the lazy body let a definition span several lines and end at its own closing tag.
     */
    private static final Pattern MACRO = Pattern.compile(
            "<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
    /**
     * The captured name is the key into the map of collected macro definitions.
     */
    private static final Pattern MACRO_USE = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * Matches only the opening attr tag, so its format attribute can be dropped without touching
     * any enum or flag children.
     */
    private static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*>");
    /**
     * A dimen whose value ends in %, such as 50%, which the rewrite turns into a typed item.
     */
    private static final Pattern PERCENT_DIMEN = Pattern.compile(
            "<dimen name=\"([^\"]+)\">([^<]*%)</dimen>");
    /**
     * Takes the first package attribute of a manifest; for an AAR this is the package of the
     * library's R.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        List<Path> aars = new ArrayList<>();
        // Without an aars folder there are no libraries, and only the app's own resources are
        // linked.
        if (Files.isDirectory(AARS)) {
            try (Stream<Path> files = Files.list(AARS)) {
                // Sorting fixes the order of the -S folders and of the stamp text, so reruns give
                // the same result.
                files.filter(file -> file.toString().endsWith(".aar")).sorted().forEach(aars::add);
            }
        }
        unpackClasses(aars);

        // Cleared on every run so resources of a removed or changed AAR can't linger and get
        // linked.
        deleteTree(RES);
        List<Path> resFolders = new ArrayList<>();
        Map<String, String> libraryPackages = new TreeMap<>();
        Map<String, Path> libraryRTxt = new TreeMap<>();
        Path appRes = RES.resolve("app");
        // App resources are passed first among the -S folders, so app values take precedence over
        // library ones.
        copyTree(Paths.get("src/main/res"), appRes);
        resFolders.add(appRes);
        for (Path aar : aars) {
            // The AAR file name without .aar names its folder under target/res and keys both maps.
            String name = aar.getFileName().toString().replace(".aar", "");
            Path folder = RES.resolve(name);
            extractAar(aar, folder);
            Path manifest = folder.resolve("AndroidManifest.xml");
            Path rTxt = folder.resolve("R.txt");
            // An AAR with no manifest, no R.txt or an empty R.txt gets no R class, but its res
            // folder is still linked.
            if (Files.exists(manifest) && Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher matcher = PACKAGE.matcher(Files.readString(manifest));
                if (matcher.find()) {
                    libraryPackages.put(name, matcher.group(1));
                    libraryRTxt.put(name, rTxt);
                }
            }
            if (Files.isDirectory(folder.resolve("res"))) resFolders.add(folder.resolve("res"));
        }
        // Runs only after every folder is in place, because a macro defined in one AAR may be used
        // in another.
        rewriteForAapt(resFolders);

        Path appR = TARGET.resolve("r-app");
        // Old output is deleted so that the files read below come from this run.
        deleteTree(appR);
        Files.createDirectories(appR);
        deleteTree(SYMBOLS);
        Files.createDirectories(SYMBOLS);
        // -m puts R.java under its package path in appR; --auto-add-overlay lets resources that
        // exist only in later -S folders be added.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK,
                "-F", TARGET.resolve("resources.ap_").toString(), "-J", appR.toString(),
                "--output-text-symbols", SYMBOLS.toString()));
        for (Path folder : resFolders) {
            command.add("-S");
            command.add(folder.toString());
        }
        // inheritIO shows aapt's messages in the build log; a nonzero exit stops the build before
        // any R is written.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Path of the app's R under -J; it must match the package in the app manifest.
        Path appRJava = Paths.get("com/telnevia/apptvghbanty/tv/R.java");
        writeIfChanged(R_SOURCES.resolve(appRJava), Files.readString(appR.resolve(appRJava)));
        // Keys are type plus name, so each library symbol maps to the id that aapt gave it in the
        // linked app.
        Map<String, String> finalIds = readSymbols(SYMBOLS.resolve("R.txt"));
        Set<String> written = new HashSet<>();
        for (Map.Entry<String, String> library : libraryPackages.entrySet()) {
            String packageName = library.getValue();
            // Two AARs may share a package (core and core-ktx); the first R written serves both.
            if (written.contains(packageName) || packageName.equals("com.telnevia.apptvghbanty.tv")) {
                continue;
            }
            writeLibraryR(packageName, libraryRTxt.get(library.getKey()), finalIds);
            written.add(packageName);
        }
    }

    /** Unpacked once per set of AARs; a stamp file lists what was unpacked. */
    private static void unpackClasses(List<Path> aars) throws IOException {
        Path classes = TARGET.resolve("classes");
        Path stamp = TARGET.resolve("aar-classes.stamp");
        // The stamp holds the sorted list's text, e.g. [target/aars/a.aar, target/aars/b.aar]; an
        // equal list means the classes are already unpacked.
        String names = aars.toString();
        if (Files.exists(stamp) && Files.readString(stamp).equals(names)) return;
        Files.createDirectories(classes);
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String name = entry.getName();
                    // && binds tighter than ||, so this takes classes.jar or any jar under libs/.
                    if (name.equals("classes.jar") || name.startsWith("libs/") && name.endsWith(".jar")) {
                        // Each inner jar is read as a stream straight from the AAR, without a
                        // temporary file.
                        try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                            unzip(jar, classes);
                        }
                    }
                }
            }
        }
        // Written last, so the stamp never names a set of AARs that wasn't fully unpacked.
        Files.writeString(stamp, names);
    }

    private static void unzip(ZipInputStream jar, Path into) throws IOException {
        for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
            // META-INF is skipped so jar manifests and signature files from many jars don't pile
            // up in target/classes.
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
            Path file = into.resolve(entry.getName()).normalize();
            // An entry whose normalized path leaves the target folder, such as ../x, is skipped.
            if (!file.startsWith(into)) continue;
            Files.createDirectories(file.getParent());
            // A later jar overwrites a class of the same path from an earlier one; the copy reads
            // only the current entry.
            Files.copy(jar, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void extractAar(Path aar, Path folder) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                // Only res/, R.txt and the manifest are taken, since the classes were handled by
                // unpackClasses.
                if (entry.isDirectory() || !(name.startsWith("res/") || name.equals("R.txt")
                        || name.equals("AndroidManifest.xml"))) {
                    continue;
                }
                Path file = folder.resolve(name).normalize();
                // Whole version folders above API 29 are dropped here, e.g. res/values-v31, while
                // res/values-v21 is kept.
                if (!file.startsWith(folder) || tooNew(file.getParent())) continue;
                Files.createDirectories(file.getParent());
                try (InputStream input = zip.getInputStream(entry)) {
                    Files.copy(input, file, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Resource folders qualified for API 30 and up can't be linked against API 29. */
    private static boolean tooNew(Path folder) {
        // Only the last name of the folder is tested, so a folder with no -vN part, such as values
        // or drawable, is never too new.
        Matcher matcher = VERSION_QUALIFIER.matcher(folder.getFileName().toString());
        return matcher.find() && Integer.parseInt(matcher.group(1)) > 29;
    }

    /**
     * aapt2-only syntax becomes what aapt v1 reads: macros inlined, {@code <id>} and percent
     * dimens as plain items, no format on framework attrs in styleables, @id/ forward references
     * in layouts as @+id/, and core's android:lStar (API 31) as a local attr of the same R name.
     */
    private static void rewriteForAapt(List<Path> folders) throws IOException {
        List<Path> xmlFiles = new ArrayList<>();
        for (Path folder : folders) {
            try (Stream<Path> files = Files.walk(folder)) {
                files.filter(file -> file.toString().endsWith(".xml")).forEach(xmlFiles::add);
            }
        }
        Map<String, String> macros = new HashMap<>();
        for (Path file : xmlFiles) {
            // Macros are gathered from the values folders of every library before any file
            // changes, so a macro used in one folder can be expanded even when another folder
            // defines it; a later definition with the same name replaces an earlier one.
            if (!file.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher matcher = MACRO.matcher(Files.readString(file));
            while (matcher.find()) macros.put(matcher.group(1), matcher.group(2).trim());
        }
        for (Path file : xmlFiles) {
            String original = Files.readString(file);
            // Definitions are removed from every file, since aapt v1 has no macro resource.
            String text = MACRO.matcher(original).replaceAll("");
            // Up to five passes expand macros that refer to other macros; an unknown name is left
            // as written.
            for (int depth = 0; depth < 5 && text.contains("@macro/"); depth++) {
                // quoteReplacement keeps dollar signs and backslashes in a macro body literal.
                text = MACRO_USE.matcher(text).replaceAll(
                        match -> Matcher.quoteReplacement(macros.getOrDefault(match.group(1), match.group())));
            }
            if (file.getParent().getFileName().toString().startsWith("values")) {
                // E.g. <id name="x"/> becomes <item type="id" name="x"/>.
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                text = PERCENT_DIMEN.matcher(text).replaceAll("<item type=\"dimen\" name=\"$1\">$2</item>");
                // Done before the format stripping below: the new name has no android: prefix, so
                // it keeps format="float".
                text = text.replace("<attr name=\"android:lStar\"/>",
                        "<attr name=\"android_lStar\" format=\"float\"/>");
                // Only attrs named android: lose their format, e.g. <attr name="android:textSize"
                // format="dimension"/> becomes <attr name="android:textSize"/>, while local attrs
                // keep theirs.
                text = ATTR_TAG.matcher(text).replaceAll(match -> Matcher.quoteReplacement(
                        match.group().contains("name=\"android:")
                                ? match.group().replaceAll("\\s*format=\"[^\"]*\"", "")
                                : match.group()));
            } else {
                // Only references right after a quote change, e.g. layout_below="@id/title"; @+id/
                // makes aapt create the id even when it is declared later.
                text = text.replace("\"@id/", "\"@+id/");
            }
            // Files whose text is unchanged keep their time stamps.
            if (!text.equals(original)) Files.writeString(file, text);
        }
    }

    /** "type name" to value, for every int and int[] symbol of an R.txt. */
    private static Map<String, String> readSymbols(Path rTxt) throws IOException {
        // Insertion order keeps the R.txt field order in the generated classes.
        Map<String, String> symbols = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // A limit of four keeps a styleable value such as { 0x7f040001, 0x7f040002 } whole
            // despite its spaces; lines with fewer parts are ignored.
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) symbols.put(parts[0] + " " + parts[1] + " " + parts[2], parts[3]);
        }
        return symbols;
    }

    /**
     * The library's own R.txt names its symbols; their values come from the app's final ids. A
     * symbol the app lacks (its resource was left out) keeps 0, or an empty styleable.
     */
    private static void writeLibraryR(String packageName, Path rTxt, Map<String, String> finalIds)
            throws IOException {
        // TreeMap sorts the nested classes by type name, e.g. attr before id before styleable.
        Map<String, StringBuilder> classes = new TreeMap<>();
        for (String key : readSymbols(rTxt).keySet()) {
            String[] parts = key.split(" ");
            String value = finalIds.get(key);
            if (value == null) value = parts[0].equals("int[]") ? "{ }" : "0";
            // E.g. int[] styleable Foo with { 0x7f040001 } gives public static int[] Foo = new
            // int[] { 0x7f040001 };.
            classes.computeIfAbsent(parts[1], type -> new StringBuilder())
                    .append("    public static ").append(parts[0]).append(' ').append(parts[2])
                    .append(" = ").append(value.replace("{", "new int[] {")).append(";\n");
        }
        StringBuilder source = new StringBuilder("package " + packageName + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> type : classes.entrySet()) {
            source.append("  public static final class ").append(type.getKey()).append(" {\n")
                    .append(type.getValue()).append("  }\n");
        }
        source.append("}\n");
        writeIfChanged(R_SOURCES.resolve(packageName.replace('.', '/')).resolve("R.java"),
                source.toString());
    }

    /** Unchanged sources keep their time stamps, so javac need not compile them again. */
    private static void writeIfChanged(Path file, String text) throws IOException {
        // Compares the full text; any difference, or a missing file, causes a rewrite.
        if (Files.exists(file) && Files.readString(file).equals(text)) return;
        Files.createDirectories(file.getParent());
        Files.writeString(file, text, StandardCharsets.UTF_8);
    }

    private static void copyTree(Path from, Path to) throws IOException {
        // A missing source still leaves an empty folder, so the app's -S entry exists for aapt.
        if (!Files.isDirectory(from)) {
            Files.createDirectories(to);
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists a folder before its contents, so each directory exists before files
            // are copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                // relativize gives the path below from, which is then resolved under to.
                Path copy = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(copy);
                else Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void deleteTree(Path folder) throws IOException {
        if (!Files.exists(folder)) return;
        try (Stream<Path> files = Files.walk(folder)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
    }
}
