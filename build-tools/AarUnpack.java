// Build helper run by maven-antrun-plugin: Maven puts no AAR on a class path and aapt v1 reads no
// AAR, so this unpacks each AAR that dependency:copy-dependencies left. Classes (classes.jar and
// libs/*.jar) of the app's AARs go to target/classes, of the test-only ones to target/test-classes;
// the app's AAR res/ folders are rewritten for aapt v1, and their packages listed for its R classes.
// Arguments: mainAarDir allAarDir classesDir testClassesDir resOutDir packagesFile
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarUnpack {
    public static void main(String[] args) throws IOException {
        Path mainDir = Paths.get(args[0]), allDir = Paths.get(args[1]);
        Path classes = Paths.get(args[2]), testClasses = Paths.get(args[3]), resOut = Paths.get(args[4]);
        Set<String> mainAars = new TreeSet<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(mainDir, "*.aar")) {
            for (Path p : ds) mainAars.add(p.getFileName().toString());
        }
        Set<String> packages = new TreeSet<>();
        List<Path> all = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(allDir, "*.aar")) {
            for (Path p : ds) all.add(p);
        }
        Collections.sort(all);
        for (Path aar : all) {
            String name = aar.getFileName().toString();
            boolean isMain = mainAars.contains(name);
            Path classOut = isMain ? classes : testClasses;
            String stem = name.substring(0, name.length() - 4);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                boolean hasSymbols = false;
                String pkg = null;
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    String n = entry.getName();
                    if (entry.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(entry), classOut);
                    } else if (isMain && n.startsWith("res/")) {
                        Path out = resOut.resolve(stem).resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(entry).readAllBytes();
                        if (n.endsWith(".xml")) data = rewrite(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        Files.write(out, data);
                    } else if (n.equals("R.txt")) {
                        hasSymbols = entry.getSize() > 0;
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) pkg = m.group(1);
                    }
                }
                if (isMain && hasSymbols && pkg != null) packages.add(pkg);
            }
        }
        Files.writeString(Paths.get(args[5]), String.join(":", packages));
    }

    // aapt v1 knows no <id name="x"/> shorthand and no android:lStar (framework-res is API 29).
    static String rewrite(String xml) {
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
        xml = xml.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
        return xml.replaceAll("<item name=\"android:lStar\">[^<]*</item>", "");
    }

    static void unjar(InputStream in, Path outDir) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith(".SF") || n.endsWith(".RSA")) continue;
                Path out = outDir.resolve(n);
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
