// Build step for Maven: unpacks the Android libraries (AARs, the apklib), merges their classes
// into the class output, and runs Debian's aapt once to make every R class and the resource
// table Robolectric loads. Run as `java build/Helper.java key=value ...` by maven-antrun-plugin.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Helper {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // Each argument is key=value, split at the first '=', so a value may itself hold '='. A
        // repeated key keeps its last value, and an argument without '=' makes substring throw.
        Map<String, String> a = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            a.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        Path out = Paths.get(a.get("out"));
        Path base = Paths.get(a.get("basedir"));
        Path target = Paths.get(a.get("target"));
        List<String> res = new ArrayList<>();
        // Insertion order is kept and repeats are dropped, so the fixed package always comes first
        // in --extra-packages and a library package seen twice appears once.
        Set<String> packages = new LinkedHashSet<>();
        packages.add("cn.talrolor.common.lib");
        int n = 0;
        for (String aar : split(a.get("aars"))) {
            // The running counter n gives each unpack directory a unique name even when two
            // archives share a file name, e.g. lib.aar-0 and lib.aar-1. It keeps counting through
            // the test archives.
            Path dir = out.resolve("aar").resolve(Paths.get(aar).getFileName() + "-" + n++);
            unzip(Paths.get(aar), dir);
            mergeJars(dir, Paths.get(a.get("classes")));
            Path rtxt = dir.resolve("R.txt");
            // Only an AAR with a res directory and a non-empty R.txt adds its resources and its
            // manifest package; any other AAR adds classes only.
            if (Files.isDirectory(dir.resolve("res")) && Files.exists(rtxt) && Files.size(rtxt) > 0) {
                res.add(dir.resolve("res").toString());
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        // Test AARs only add classes, to the test class output; their resources and packages are
        // never passed to aapt.
        for (String aar : split(a.get("testaars"))) {
            Path dir = out.resolve("aar").resolve(Paths.get(aar).getFileName() + "-" + n++);
            unzip(Paths.get(aar), dir);
            mergeJars(dir, Paths.get(a.get("testclasses")));
        }
        for (String apklib : split(a.get("apklibs"))) {
            Path dir = out.resolve("apklib");
            unzip(Paths.get(apklib), dir);
            // Every apklib unpacks into the same directory, and its res goes to the front of the
            // library list, ahead of all AAR directories.
            res.add(0, dir.resolve("res").toString());
            packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
        }
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // -f overwrites existing output, -m makes package directories under the -J directory, and
        // --auto-add-overlay lets library resources add names the app's res lacks. aapt gives the
        // left-most -S directory precedence, so the app's own res wins, then the apklib, then the
        // AARs in argument order.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", rDir.toString(), "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String r : res) {
            cmd.add("-S");
            cmd.add(r);
        }
        // R classes are written for each package in the ':'-joined list, resources are linked
        // against the framework table, and the packaged table goes to resources.ap_.
        cmd.addAll(Arrays.asList("--extra-packages", String.join(":", packages), "-I", FRAMEWORK,
                "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output to the build log; a non-zero exit fails the build and
        // reports the whole command line.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
    }

    /**
     * A null list gives an empty result; entries are trimmed and blanks dropped, e.g. " a.aar,
     * ,b.aar" gives [a.aar, b.aar].
     */
    static List<String> split(String list) {
        List<String> files = new ArrayList<>();
        if (list != null) {
            for (String f : list.split(",")) {
                if (!f.trim().isEmpty()) {
                    files.add(f.trim());
                }
            }
        }
        return files;
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="..." attribute anywhere in the manifest text, read as UTF-8; if
        // there is none, it throws.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    static void mergeJars(Path dir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        // classes.jar and every jar under libs unpack into the same class directory, so a later
        // jar's entry overwrites an earlier file with the same path.
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                libs.forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            unzip(jar, classes);
        }
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // META-INF entries are skipped, so the signatures and manifests of merged jars do
                // not land in the class output.
                if (e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path f = to.resolve(e.getName()).normalize();
                if (e.isDirectory()) {
                    Files.createDirectories(f);
                } else {
                    // Parent directories are made for every file because an archive need not list
                    // directory entries before their files.
                    Files.createDirectories(f.getParent());
                    Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
