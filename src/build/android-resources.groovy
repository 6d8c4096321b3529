// Runs inside Maven (gmavenplus-plugin execute, phase generate-sources). Variables bound by gmavenplus: project, session, log.
// 1. Resolves the androidx closure Gradle-style (highest version wins, [x,x] ranges read as x, type from the POM's
//    <packaging>) for the roots in the properties android.dependencies (compile) and android.testDependencies (test),
//    using Maven's own repository system, local repository and mirrors.
// 2. Unpacks every AAR (also AARs that Maven itself resolved, e.g. androidx.test:monitor from Robolectric) into
//    target/aar/<g>-<a>-<v>/ and puts classes.jar and libs/*.jar on the compile/test class path as jar artifacts.
// 3. Runs aapt once over src/main/res + every AAR's res/: R.java for the app package, for android.extraPackages and for
//    every AAR package with resources (same ids everywhere), plus target/resources.ap_ (binary resources for Robolectric).
// 4. Writes com/android/tools/test_config.properties (Robolectric reads it from the test class path).
// 5. Builds the native audio stand-in stubs/native/instrument.c with gcc into target/native/libinstrument.so, for the
//    machine it runs on (surefire puts target/native on java.library.path).
// 0. First copies src/main/java into target/build-src, leaving out the globs of the property build.excludes: the one
//    place that names what stays out of the build. kotlinc and javac compile target/build-src.
import org.apache.maven.artifact.DefaultArtifact as MArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact as AArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import java.util.zip.ZipFile

def props = project.properties
def target = new File(project.build.directory)
def system = session.container.lookup(RepositorySystem)
def rs = session.repositorySession
def repos = project.remoteProjectRepositories
// Runs an outside tool (aapt, gcc); its output goes into the failure when it fails.
def runTool = { List cmd, String tool ->
    def p = cmd.collect { it.toString() }.execute()
    def out = new StringBuilder(), err = new StringBuilder()
    p.waitForProcessOutput(out, err)
    if (p.exitValue() != 0) throw new IllegalStateException("$tool failed (${p.exitValue()}):\n${err}\n${out}".take(20000))
}

// ---------- 0. sources less build.excludes ----------
def srcRoot = new File(project.basedir, 'src/main/java').toPath()
def buildSrc = new File(target, 'build-src')
def excludes = (props['build.excludes'] ?: '').split(/\s+/).findAll { it }
        .collect { java.nio.file.FileSystems.default.getPathMatcher("glob:$it") }
buildSrc.deleteDir()
def copied = 0
srcRoot.toFile().eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = srcRoot.relativize(f.toPath())
    if (excludes.any { it.matches(rel) }) return
    def dest = new File(buildSrc, rel.toString())
    dest.parentFile.mkdirs()
    java.nio.file.Files.copy(f.toPath(), dest.toPath())
    copied++
}
log.info("build sources: $copied files of src/main/java copied to $buildSrc")

// ---------- 1. Gradle-style resolution ----------
def cleanVersion = { String v -> v.startsWith('[') || v.startsWith('(') ? v.replaceAll(/[\[\]()]/, '').split(',').find { it } : v }
def newer = { String a, String b -> new ComparableVersion(a) > new ComparableVersion(b) }
def descriptors = [:]
def describe = { String g, String a, String v ->
    descriptors.computeIfAbsent("$g:$a:$v".toString()) {
        system.readArtifactDescriptor(rs, new ArtifactDescriptorRequest(new AArtifact(g, a, 'pom', v), repos, null))
    }
}
def edges = { String ga, String v ->
    def (g, a) = ga.split(':')
    describe(g, a, v).dependencies.findAll { !it.optional && it.scope in ['compile', 'runtime', ''] }
        .collect { ["${it.artifact.groupId}:${it.artifact.artifactId}".toString(), cleanVersion(it.artifact.version)] }
}
def parseRoots = { String s -> (s ?: '').split(/\s+/).findAll { it }.collect { def p = it.split(':'); ["${p[0]}:${p[1]}".toString(), p[2]] } }
def selectVersions = { List roots, Map start ->
    def sel = new LinkedHashMap(start)
    def queue = new ArrayDeque(roots)
    while (queue) {
        def (ga, v) = queue.poll()
        if (sel[ga] && !newer(v, sel[ga])) continue
        sel[ga] = v
        queue.addAll(edges(ga, v))
    }
    // keep only what is reachable through the selected versions
    def reach = new LinkedHashSet(), todo = new ArrayDeque(roots.collect { it[0] })
    while (todo) { def ga = todo.poll(); if (reach.add(ga)) edges(ga, sel[ga]).each { todo.add(it[0]) } }
    sel.findAll { it.key in reach }
}
def compileRoots = parseRoots(props['android.dependencies'])
def testRoots = parseRoots(props['android.testDependencies'])
def compileSel = selectVersions(compileRoots, [:])
def testSel = selectVersions(compileRoots + testRoots, compileSel)

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
// Maven resets project.artifacts (a filtered view) before every mojo; what survives is the resolved set, so work on a
// copy of it (gmavenplus' execute requires test-scope resolution, i.e. everything) and store it back at the end.
def all = new LinkedHashSet(project.artifacts)
def existing = all.collectEntries { ["${it.groupId}:${it.artifactId}".toString(), it] }
def lock = []
testSel.each { ga, v ->
    def (g, a) = ga.split(':')
    def pom = system.resolveArtifact(rs, new ArtifactRequest(new AArtifact(g, a, 'pom', v), repos, null)).artifact.file
    def packaging = (new groovy.xml.XmlSlurper().parse(pom).packaging.text() ?: 'jar')
    def ext = packaging == 'aar' ? 'aar' : 'jar'
    def scope = compileSel.containsKey(ga) ? 'compile' : 'test'
    def old = existing[ga]
    // a Kotlin Multiplatform root whose JVM variant Maven already resolved (okhttp -> okhttp-jvm, okio -> okio-jvm):
    // the variant stands for it, so the classes are not on the class path twice
    if (old == null && existing["$ga-jvm".toString()] != null) { lock << "$ga:$v (as $ga-jvm from Maven)"; return }
    if (old != null) {
        if (!newer(v, old.version)) { lock << "$ga:${old.version} (from Maven)"; return }
        all.remove(old)
        log.warn("android deps: $ga ${old.version} (Maven) replaced by $v")
    }
    def file = system.resolveArtifact(rs, new ArtifactRequest(new AArtifact(g, a, ext, v), repos, null)).artifact.file
    def art = new MArtifact(g, a, v, scope, ext, null, ext == 'jar' ? jarHandler : new DefaultArtifactHandler(ext))
    art.file = file
    all.add(art)
    lock << "$ga:$v:$ext:$scope"
}
target.mkdirs()
new File(target, 'android-dependencies.txt').text = lock.sort().join('\n') + '\n'

// ---------- 2. AARs -> class path ----------
def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def f = new File(dest, e.name)
            if (!f.canonicalPath.startsWith(dest.canonicalPath)) throw new IllegalStateException("bad entry ${e.name}")
            if (e.directory) { f.mkdirs() } else { f.parentFile.mkdirs(); f.withOutputStream { it << z.getInputStream(e) } }
        }
    }
}
def aarRoot = new File(target, 'aar')
def aarDirs = []
def resDirs = []
def aarPackages = [] as LinkedHashSet
def extraJars = []
all.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists()) {
        dir.deleteDir(); dir.mkdirs(); unzip(a.file, dir)
        // aapt (v1) reads neither aapt2's <id name="x"/> shorthand in values files, nor a format given again to a
        // framework attribute in a styleable (constraintlayout's), nor a layout's @id/x that the layout itself declares
        // further down (material's clock toggles)
        new File(dir, 'res').listFiles()?.findAll { it.name.startsWith('values') || it.name.startsWith('layout') }?.each { rd ->
            def values = rd.name.startsWith('values')
            rd.listFiles().findAll { it.name.endsWith('.xml') }.each { x ->
                def t = x.text
                def u = values
                        ? t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                           .replaceAll(/<attr format="[^"]*" name="android:/, '<attr name="android:')
                        : t.replaceAll(/="@id\//, '="@+id/')
                if (u != t) x.text = u
            }
        }
        stamp.text = a.file.path
    }
    aarDirs << dir
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) {   // KMP root AARs are stubs without classes.jar: they stay off the class path
        a.file = classes
        a.artifactHandler = jarHandler
    }
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each { j ->
        def extra = new MArtifact(a.groupId, "${a.artifactId}-libs-${j.name - '.jar'}", a.version, a.scope, 'jar', null, jarHandler)
        extra.file = j
        extraJars << extra
    }
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    def rtxt = new File(dir, 'R.txt')
    if (rtxt.exists() && rtxt.length() > 0)
        aarPackages << new groovy.xml.XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.toString()
}
all.addAll(extraJars)
project.setResolvedArtifacts(all)

// ---------- 3. aapt ----------
// Framework resources for aapt -I: resources.arsc + AndroidManifest.xml of a Robolectric android-all jar (API 34).
// Debian's framework-res.apk (API 29) lacks android:lStar (API 31), used by androidx.core >= 1.7; the API 35
// android-all resources.arsc uses a newer table format that Debian's aapt 10 cannot read.
def frameworkRes = props['android.framework.res']
if (!frameworkRes) {
    def fwJar = system.resolveArtifact(rs, new ArtifactRequest(new AArtifact('org.robolectric', 'android-all', 'jar',
            props['android.framework.version']), repos, null)).artifact.file
    def fwApk = new File(target, 'android-framework-res.apk')
    if (!fwApk.exists() || fwApk.lastModified() < fwJar.lastModified()) {
        new ZipFile(fwJar).withCloseable { z ->
            new java.util.zip.ZipOutputStream(new FileOutputStream(fwApk)).withCloseable { out ->
                ['AndroidManifest.xml', 'resources.arsc'].each { n ->
                    out.putNextEntry(new java.util.zip.ZipEntry(n)); out << z.getInputStream(z.getEntry(n)); out.closeEntry()
                }
            }
        }
    }
    frameworkRes = fwApk.path
}
def srcManifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
// Minimal manifest merge (what AGP's merger does for the common case): copy <application> components and
// <uses-permission> of every AAR into the app manifest, expanding ${applicationId} and relative class names,
// dropping tools:* attributes and tools:node="remove" elements. Needed e.g. for createComposeRule(), whose
// androidx.activity.ComponentActivity is declared by androidx.compose.ui:ui-test-manifest.
def manifest = new File(target, 'AndroidManifest.xml')
def ANDROID = 'http://schemas.android.com/apk/res/android', TOOLS = 'http://schemas.android.com/tools'
def dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance(); dbf.namespaceAware = true
def doc = dbf.newDocumentBuilder().parse(srcManifest)
def appPackage = doc.documentElement.getAttribute('package')
def appEl = doc.documentElement.getElementsByTagName('application').item(0)
def components = [:]   // full class name -> element already in the merged manifest
def fullName = { String n, String pkg -> n.startsWith('.') ? pkg + n : n }
def elements = { org.w3c.dom.Node parent -> def k = parent.childNodes; (0..<k.length).collect { k.item(it) }.findAll { it instanceof org.w3c.dom.Element } }
elements(appEl).each { components[fullName(it.getAttributeNS(ANDROID, 'name'), appPackage)] = it }
def fix
fix = { org.w3c.dom.Element el, String libPkg ->
    def attrs = el.attributes
    (0..<attrs.length).collect { attrs.item(it) }.each { at ->
        if (at.namespaceURI == TOOLS) { el.removeAttributeNode(at); return }
        def v = at.value.replace('${applicationId}', appPackage)
        if (at.namespaceURI == ANDROID && at.localName == 'name') v = fullName(v, libPkg)
        at.value = v
    }
    elements(el).each { fix(it, libPkg) }
}
aarDirs.each { dir ->
    def mf = new File(dir, 'AndroidManifest.xml')
    if (!mf.exists()) return
    def lib = dbf.newDocumentBuilder().parse(mf).documentElement
    def libPkg = lib.getAttribute('package')
    elements(lib).findAll { it.tagName in ['uses-permission', 'permission'] }.each {
        def copy = doc.importNode(it, true); fix(copy, libPkg); doc.documentElement.insertBefore(copy, appEl)
    }
    def lapp = elements(lib).find { it.tagName == 'application' }
    if (lapp == null) return
    elements(lapp).findAll { it.getAttributeNS(TOOLS, 'node') != 'remove' }.each { node ->
        def name = fullName(node.getAttributeNS(ANDROID, 'name'), libPkg)
        def copy = doc.importNode(node, true); fix(copy, libPkg)
        def have = components[name]
        if (have == null) { appEl.appendChild(copy); components[name] = copy }
        else elements(copy).each { have.appendChild(it) }   // e.g. the <meta-data> of androidx.startup's InitializationProvider
    }
}
def tf = javax.xml.transform.TransformerFactory.newInstance().newTransformer()
tf.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(manifest))
def appRes = new File(project.basedir, 'src/main/res')
def genDir = new File(target, 'generated-sources/aapt')
def apk = new File(target, 'resources.ap_')
def extraPackages = ((props['android.extraPackages'] ?: '').split(/[,:\s]+/).findAll { it } + aarPackages).unique() - appPackage
genDir.deleteDir(); genDir.mkdirs()
def cmd = [props['aapt.executable'] ?: 'aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', manifest.path, '-I', frameworkRes, '-J', genDir.path, '-F', apk.path]
if (appRes.isDirectory()) cmd += ['-S', appRes.path]
// assets go into the resource apk, where Robolectric's binary resources read them (AssetManager.list/open)
def appAssets = new File(project.basedir, 'src/main/assets')
if (appAssets.isDirectory()) cmd += ['-A', appAssets.path]
resDirs.each { cmd += ['-S', it.path] }
if (extraPackages) cmd += ['--extra-packages', extraPackages.join(':')]
new File(target, 'aapt-command.txt').text = cmd.join(' \\\n  ') + '\n'
log.info("android: ${lock.size()} androidx/kotlin artifacts, ${resDirs.size()} AAR res dirs, ${extraPackages.size()} extra R packages")
runTool(cmd, 'aapt')
// Robolectric lists an apk's asset folders (AssetManager.list) only from explicit directory entries, which aapt
// doesn't write: add them
if (appAssets.isDirectory()) {
    def withDirs = new File(target, 'resources-with-dirs.ap_')
    new java.util.zip.ZipFile(apk).withCloseable { zip ->
        new java.util.zip.ZipOutputStream(withDirs.newOutputStream()).withCloseable { out ->
            zip.entries().each { e ->
                def copy = new java.util.zip.ZipEntry(e)
                copy.compressedSize = -1
                out.putNextEntry(copy)
                zip.getInputStream(e).withCloseable { out << it }
                out.closeEntry()
            }
            appAssets.eachDirRecurse {
                out.putNextEntry(new java.util.zip.ZipEntry("assets/${appAssets.toPath().relativize(it.toPath())}/"))
                out.closeEntry()
            }
        }
    }
    java.nio.file.Files.move(withDirs.toPath(), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING)
}
project.addCompileSourceRoot(genDir.path)

// ---------- 4. Robolectric ----------
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${manifest.path}
android_merged_resources=${appRes.path}
android_merged_assets=${appAssets.path}
android_resource_apk=${apk.path}
android_custom_package=${appPackage}
"""

// ---------- 5. native audio stand-in ----------
def nativeSrc = new File(project.basedir, 'stubs/native/instrument.c')
def nativeLib = new File(target, 'native/libinstrument.so')
if (nativeSrc.exists() && (!nativeLib.exists() || nativeLib.lastModified() < nativeSrc.lastModified())) {
    nativeLib.parentFile.mkdirs()
    def jdk = new File(System.getProperty('java.home'))
    runTool(['gcc', '-shared', '-fPIC', '-O2', "-I${jdk}/include", "-I${jdk}/include/linux", '-o', nativeLib.path, nativeSrc.path], 'gcc')
    log.info("native: built $nativeLib")
}
