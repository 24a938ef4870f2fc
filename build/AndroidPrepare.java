/*
 * Hashes the build inputs and returns early when the hash matches the stored stamp and the outputs
 * still exist; otherwise it rebuilds the work folder from nothing. Each archive is unpacked into
 * its own numbered folder. Its jars are extracted into the class output picked by whether the
 * archive is on the runtime list, and its resource folder, package name and assets are gathered.
 * The gathered lists then become aapt arguments. The stamp is written only after aapt exits with
 * 0, so a failed run is redone on the next build.
 */
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (generate-sources): unpacks the AAR dependencies (jetifying the two that
 * still use the support library) into target/classes or target/test-classes, gathers their resources
 * and assets, and runs Debian's aapt once to make R and the resource package that Robolectric loads.
 * Args: aapt, all AAR paths, main (runtime) AAR paths (both joined by the path separator).
 */
public class AndroidPrepare {
    /**
     * Both paths are relative, so the program must run from the project root; WORK holds the
     * unpacked archives, the merged assets, the resource package and the stamp.
     */
    static final Path TARGET = Paths.get("target"), WORK = TARGET.resolve("android");
    /**
     * Platform resource package passed to aapt with -I, so app resources can refer to android:
     * resources.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * args[0] is required; a missing args[1] or args[2] becomes an empty list, and with both
     * missing only the app's own resources are packaged.
     */
    public static void main(String[] args) throws Exception {
        String aapt = args[0];
        List<Path> all = paths(args.length > 1 ? args[1] : ""), main = paths(args.length > 2 ? args[2] : "");
        String stamp = stamp(all);
        Path stampFile = WORK.resolve("stamp");
        // All four checks must pass: a matching stamp is not enough if target was cleaned, since
        // the classes come only from the unpacked jars.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(WORK.resolve("resources.ap_")) && Files.isDirectory(TARGET.resolve("classes"))) {
            System.out.println("android resources up to date");
            return;
        }
        // Starting from an empty WORK keeps files of an archive that was dropped out of the next
        // package.
        delete(WORK);
        Files.createDirectories(WORK);
        Path assets = WORK.resolve("assets");
        Files.createDirectories(assets);
        // The app's own res is listed first, ahead of every archive folder in the -S order.
        List<String> resDirs = new ArrayList<>(List.of("src/main/res"));
        // LinkedHashSet keeps insertion order for --extra-packages and drops a package that
        // several archives declare.
        Set<String> packages = new LinkedHashSet<>(List.of("com.nightonke.blurlockview"));
        int i = 0;
        for (Path aar : all) {
            // The running index keeps folders apart when two archives share a file name; for
            // example, the third archive core-1.0.aar unpacks to aars/2-core-1.0.
            Path dir = WORK.resolve("aars").resolve((i++) + "-" + aar.getFileName().toString().replace(".aar", ""));
            Path source = aar;
            // Matched by substring of the full path; the rewritten copy goes to a separate file
            // and the original archive is not changed.
            if (aar.toString().contains("slidinguppanel") || aar.toString().contains("view-pager-transforms")) {
                source = WORK.resolve("jetified-" + aar.getFileName());
                jetify(aar, source);
            }
            unzip(source, dir, n -> true);
            // Membership is tested on the original path, so the jetified copy still lands in the
            // right output; an archive missing from the runtime list goes to test-classes only.
            Path classesOut = TARGET.resolve(main.contains(aar) ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
            for (Path jar : jars)
                unzip(jar, classesOut, n -> !n.equals("module-info.class")
                        && (!n.startsWith("META-INF/") || n.startsWith("META-INF/services/")));
            Path res = dir.resolve("res");
            // A res folder holding only empty subfolders is kept out of the aapt inputs.
            if (Files.isDirectory(res) && hasFiles(res)) {
                fixIds(res);
                resDirs.add(res.toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // Only an archive with a non-empty R.txt adds its manifest package, and so gets an R
            // class; a manifest without package= stops the build.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            if (Files.isDirectory(dir.resolve("assets"))) copyTree(dir.resolve("assets"), assets);
        }
        // App assets are copied last, so an app file replaces an archive asset at the same
        // relative path.
        if (Files.isDirectory(Paths.get("src/main/assets"))) copyTree(Paths.get("src/main/assets"), assets);
        Path gen = TARGET.resolve("generated-sources/aapt");
        // Cleared so that R files of packages no longer present don't stay behind.
        delete(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        cmd.addAll(List.of("-A", assets.toString(), "-J", gen.toString(), "-F", WORK.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        // Error output is merged into standard output, so one read drains both streams and aapt
        // can't block on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException("aapt failed:\n" + out);
        }
        Files.writeString(stampFile, stamp);
    }

    static List<Path> paths(String joined) {
        // Blank segments are dropped, so an empty argument gives an empty list.
        return Arrays.stream(joined.split(File.pathSeparator)).filter(s -> !s.isBlank()).map(Paths::get).collect(Collectors.toList());
    }

    /** A digest over the AARs, the app's resources, assets and manifest, and this program. */
    static String stamp(List<Path> aars) throws Exception {
        // Each path is hashed with its size and modification time, not its contents, so touching a
        // file counts as a change; a missing input adds only its name.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        List<Path> inputs = new ArrayList<>(aars);
        for (String d : List.of("src/main/res", "src/main/assets"))
            if (Files.isDirectory(Paths.get(d))) try (Stream<Path> s = Files.walk(Paths.get(d))) { s.filter(Files::isRegularFile).sorted().forEach(inputs::add); }
        inputs.add(Paths.get("src/main/AndroidManifest.xml"));
        inputs.add(Paths.get("build/AndroidPrepare.java"));
        for (Path p : inputs) {
            md.update(p.toString().getBytes(StandardCharsets.UTF_8));
            if (Files.exists(p)) md.update((Files.size(p) + ":" + Files.getLastModifiedTime(p).toMillis()).getBytes(StandardCharsets.UTF_8));
        }
        return HexFormat.of().formatHex(md.digest());
    }

    /**
     * Uses the library's default mapping config and writes a new archive at out.
     */
    static void jetify(Path in, Path out) {
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        Processor processor = Processor.Companion.createProcessor3(config, false, false, true, false, true, null);
        processor.transform2(Set.of(new FileMapping(in.toFile(), out.toFile())), true, false);
    }

    interface NameFilter { boolean accept(String name); }

    /**
     * An entry whose normalized path would leave the target folder is skipped, and existing files
     * are overwritten; Files.copy reads only the current entry from the stream.
     */
    static void unzip(Path zip, Path to, NameFilter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.accept(e.getName())) continue;
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt v1 rejects the short form {@code <id name="x"/>} that newer AARs use in values files. */
    static void fixIds(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            // Only .xml files directly inside folders whose name starts with values, such as
            // values-v21, are checked.
            for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(f);
                // For example, <id name="btn"/> becomes <item type="id" name="btn"/>; a file with
                // no match is not rewritten.
                String fixed = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                if (!fixed.equals(text)) Files.writeString(f, fixed);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="..." in the raw text without parsing the XML.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Keeps the folder layout below from, so each file lands at the same relative path
                // under to.
                Path out = to.resolve(from.relativize(p).toString());
                Files.createDirectories(out.getParent());
                Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
