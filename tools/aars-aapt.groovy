// Run by gmavenplus-plugin (goal execute) in generate-sources, after Maven resolved the test class path.
// Bound by gmavenplus: project (MavenProject), log.
//  1. unpack every AAR artifact (transitive ones too) to target/aars/<groupId>_<artifactId>/
//  2. re-point that AAR artifact at its classes.jar and mark it "on the class path": Maven resolves a project's
//     dependencies once per build, so kotlinc, javac and surefire (later in the same build) all see the jar.
//  3. aapt: app res + every main AAR's res -> R.java for the app and each AAR package, resources apk
//  4. Robolectric's com/android/tools/test_config.properties
//  5. target/src-main: links to every file of src/main/java and stubs/ but those named in build-excluded.txt
//     (the first commit's files not built yet); kotlinc and javac compile that tree
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def props = project.properties
File build = new File(project.build.directory)
File testClassesDir = new File(project.build.testOutputDirectory)
File rDir = new File(props['r.dir'])
File apk = new File(build, 'resources.ap_')
File manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
File appRes = new File(project.basedir, 'src/main/res')
File appAssets = new File(project.basedir, 'src/main/assets')

def unzip = { File zip, File dest ->
    String root = dest.canonicalPath + File.separator
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            File f = new File(dest, e.name)
            if (!f.canonicalPath.startsWith(root)) throw new IllegalStateException("bad entry ${e.name} in ${zip}")
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { ins -> f.withOutputStream { it << ins } }
        }
    }
}

// aapt 1 cannot read two things that aapt2-era AARs contain; rewrite them (same meaning):
//  <id name="x"/>                              -> <item type="id" name="x"/>   (lifecycle 2.3, savedstate 1.1)
//  <attr format="float" name="android:alpha"/>  -> <attr name="android:alpha"/>  (constraintlayout 2.x styleables)
List<String> patched = []
def patchRes = { File res, String name ->
    res.eachDirMatch(~/values.*/) { d ->
        d.eachFileMatch(~/.*\.xml/) { File f ->
            String t = f.getText('UTF-8'), o = t
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*\/>/, '<attr name="$1"/>')
            t = t.replaceAll(/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*\/>/, '<attr name="$1"/>')
            if (t != o) { f.write(t, 'UTF-8'); patched << "${name}/${d.name}/${f.name}" }
        }
    }
}

// SmartRefreshLayout 2.0.x and ARouter 1.5.2 on Central are built on the support library: map their names to androidx, as
// Jetifier does in a Gradle build (the rewritten jar replaces classes.jar in the unpacked AAR).
def jetifyMap = ['android/support/annotation/': 'androidx/annotation/',
        'android/support/design/widget/AppBarLayout': 'com/google/android/material/appbar/AppBarLayout',
        'android/support/design/widget/CoordinatorLayout': 'androidx/coordinatorlayout/widget/CoordinatorLayout',
        'android/support/v4/content/': 'androidx/core/content/', 'android/support/v4/view/ViewPager': 'androidx/viewpager/widget/ViewPager',
        'android/support/v4/view/': 'androidx/core/view/', 'android/support/v4/widget/': 'androidx/core/widget/',
        'android/support/v7/widget/RecyclerView': 'androidx/recyclerview/widget/RecyclerView',
        'android/support/v4/app/ActivityCompat': 'androidx/core/app/ActivityCompat',
        'android/support/v4/app/ActivityOptionsCompat': 'androidx/core/app/ActivityOptionsCompat',
        'android/support/v4/app/Fragment': 'androidx/fragment/app/Fragment']
def jetify = { File jar ->
    def remapper = new org.objectweb.asm.commons.Remapper() {
        @Override String map(String name) {
            def e = jetifyMap.find { name.startsWith(it.key) }
            e ? e.value + name.substring(e.key.length()) : name
        }
    }
    File out = new File(jar.path + '.jetified')
    new ZipFile(jar).withCloseable { zin ->
        new java.util.zip.ZipOutputStream(new FileOutputStream(out)).withCloseable { zout ->
            zin.entries().each { e ->
                byte[] bytes = zin.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def cw = new org.objectweb.asm.ClassWriter(0)
                    new org.objectweb.asm.ClassReader(bytes).accept(new org.objectweb.asm.commons.ClassRemapper(cw, remapper), 0)
                    bytes = cw.toByteArray()
                }
                zout.putNextEntry(new java.util.zip.ZipEntry(e.name))
                zout.write(bytes)
                zout.closeEntry()
            }
        }
    }
    jar.delete()
    out.renameTo(jar)
}

def onClassPath = new DefaultArtifactHandler('jar')
onClassPath.addedToClasspath = true
onClassPath.language = 'java'

List<File> resDirs = []
Set<String> pkgs = new LinkedHashSet<>()
int nMain = 0, nTest = 0
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    boolean test = a.scope == 'test'
    File dir = new File(build, 'aars/' + a.groupId + '_' + a.artifactId)
    File stamp = new File(dir, '.unpacked')
    boolean jet = a.groupId == 'io.github.scwang90' || a.artifactId == 'arouter-api'
    // the stamp names the mapping too, so an unpacked AAR is mapped again when the mapping grows
    String stampText = a.file.path + (jet ? " jetified:${jetifyMap.size()}" : '')
    if (!stamp.exists() || stamp.text != stampText) {
        dir.deleteDir()
        unzip(a.file, dir)
        if (!test && props['aar.patch.res'] != 'false' && new File(dir, 'res').isDirectory()) patchRes(new File(dir, 'res'), dir.name)
        if (jet) jetify(new File(dir, 'classes.jar'))
        stamp.text = stampText
    }
    File classesJar = new File(dir, 'classes.jar')
    if (classesJar.isFile()) {
        a.file = classesJar
        a.artifactHandler = onClassPath
    }
    File[] libs = new File(dir, 'libs').listFiles()
    if (libs) log.warn("${a}: libs/ jars not on the class path: ${libs*.name}")
    if (test) { nTest++; return }
    nMain++
    File res = new File(dir, 'res')
    boolean hasRes = res.isDirectory() && res.list().length > 0
    if (hasRes) resDirs << res
    String pkg = new groovy.xml.XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    if (pkg && (hasRes || new File(dir, 'R.txt').length() > 0)) pkgs << pkg
}
// the app's own R packages; the first commit holds its own R of these three, which stay as they are
pkgs.addAll(props['app.r.packages'].split(/\s+/).findAll { it })
pkgs.removeAll(['androidx.cardview', 'androidx.lifecycle.ktx', 'com.dralavo.storage.upload.core'])
if (patched) log.info("patched for aapt 1: ${patched.join(', ')}")
log.info("AARs: ${nMain} main, ${nTest} test; ${resDirs.size()} res folders; R packages: ${pkgs.join(' ')}")

rDir.mkdirs()
List<String> cmd = [props['aapt'], 'package', '-f', '-m', '--auto-add-overlay',
        '-M', manifest.path, '-I', props['framework.res'],
        '-S', appRes.path] + resDirs.collectMany { ['-S', it.path] } +
        (appAssets.isDirectory() ? ['-A', appAssets.path] : []) +
        ['-J', rDir.path, '--extra-packages', pkgs.join(':'), '-F', apk.path]
new File(build, 'aapt-command.txt').text = cmd.join(' \\\n  ') + '\n'
Process p = cmd.execute()
StringBuilder sout = new StringBuilder(), serr = new StringBuilder()
p.consumeProcessOutput(sout, serr)
int rc = p.waitFor()
if (sout) log.info(sout.toString())
if (serr) { if (rc == 0) log.warn(serr.toString()) else log.error(serr.toString()) }
if (rc != 0) throw new org.apache.maven.plugin.MojoExecutionException("aapt failed (${rc}); command in target/aapt-command.txt")

File cfg = new File(testClassesDir, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${manifest.path}
android_merged_resources=${appRes.path}
android_merged_assets=${appAssets.path}
android_resource_apk=${apk.path}
android_custom_package=${props['app.package']}
"""

import java.nio.file.Files
File srcMain = new File(build, 'src-main')
srcMain.deleteDir()
new File(project.build.outputDirectory).deleteDir()   // no class of a file now left out may linger
Set<String> excluded = new File(project.basedir, 'build-excluded.txt').readLines()*.trim().findAll { it && !it.startsWith('#') } as Set
int linked = 0
[new File(project.basedir, 'src/main/java'), new File(project.basedir, 'stubs')].findAll { it.isDirectory() }.each { root ->
    root.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
        String rel = root.toPath().relativize(f.toPath()).toString()
        if (project.basedir.toPath().relativize(f.toPath()).toString() in excluded) return
        if (!(rel.endsWith('.java') || rel.endsWith('.kt'))) return
        File link = new File(srcMain, rel)
        link.parentFile.mkdirs()
        Files.createSymbolicLink(link.toPath(), f.toPath())
        linked++
    }
}
log.info("src-main: ${linked} files linked, ${excluded.size()} left out (build-excluded.txt)")
