#!/usr/bin/env python3
"""Prepares what the Maven build compiles and what Robolectric reads; run by pom.xml in generate-sources.

1. Copies src/main/java and stubs/java into <build>/src, leaving out the files named in build/excluded.txt.
2. Unpacks each AAR's classes.jar and libs/*.jar into <build>/classes, and its res/ for linking.
3. Writes the manifest to <build>/AndroidManifest.xml with ${applicationId} replaced by BuildConfig's
   APPLICATION_ID (as Gradle does), and links it, the app's res and assets with the AARs' res through
   Debian's aapt (v1) against framework-res.apk; writes <build>/app.ap_, com.av.adblocker.R and one R class
   per library package made from its R.txt with the app's ids, compiled into <build>/classes.
4. Writes Robolectric's test_config.properties into <build>/test-classes.
5. Compiles the native SDK stand-in stubs/jni/corelibs_standin.c into <build>/classes/libcorelibs_standin.so
   (CoreLibsInitProvider loads it from the class path).
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
BUILD = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.av.adblocker'  # the package of R (and of the code); the app's package is its application id


def application_id():
    config = open(os.path.join(ROOT, 'src/main/java/com/av/adblocker/BuildConfig.java'), encoding='utf-8').read()
    return re.search(r'APPLICATION_ID\s*=\s*"([^"]+)"', config).group(1)


def merged_manifest():
    text = open(os.path.join(ROOT, 'src/main/AndroidManifest.xml'), encoding='utf-8').read()
    path = os.path.join(BUILD, 'AndroidManifest.xml')
    os.makedirs(BUILD, exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text.replace('${applicationId}', application_id()))
    return path


def copy_sources():
    excluded = set()
    with open(os.path.join(ROOT, 'build', 'excluded.txt')) as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if line:
                excluded.add(line)
    out = os.path.join(BUILD, 'src')
    shutil.rmtree(out, ignore_errors=True)
    for top in ('src/main/java', 'stubs/java'):
        for dirpath, _, names in os.walk(os.path.join(ROOT, top)):
            for name in names:
                path = os.path.join(dirpath, name)
                rel = os.path.relpath(path, ROOT)
                if rel in excluded or not name.endswith(('.kt', '.java')):
                    continue
                dest = os.path.join(out, top.replace('/', '_'), os.path.relpath(path, os.path.join(ROOT, top)))
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copyfile(path, dest)


def fix_values(text):
    # aapt v1 knows ids as <item type="id">, and not the API 31 attribute android:lStar
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>([^<]*)</id>', r'<item type="id" name="\1">\2</item>', text)
    text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    return text


def expand_macros(files):
    # aapt v1 has no <macro>: put each macro's value where it is used
    macros = {}
    for path in files:
        text = open(path, encoding='utf-8').read()
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[name] = value
    for path in files:
        text = open(path, encoding='utf-8').read()
        fixed = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
        fixed = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], fixed)
        if fixed != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(fixed)


def unpack_aars():
    aars = sorted(glob.glob(os.path.join(BUILD, 'aars', '*.aar')))
    classes = os.path.join(BUILD, 'classes')
    libs = []
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(BUILD, 'aar', name)
        stamp = os.path.join(dest, '.done')
        if not os.path.exists(stamp):
            shutil.rmtree(dest, ignore_errors=True)
            os.makedirs(dest)
            with zipfile.ZipFile(aar) as z:
                for entry in z.namelist():
                    if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                        with zipfile.ZipFile(z.open(entry)) as jar:
                            for c in jar.namelist():
                                if not c.endswith('/') and not c.startswith('META-INF/versions/'):
                                    jar.extract(c, classes)
                    elif entry.startswith('res/') or entry in ('R.txt', 'AndroidManifest.xml'):
                        z.extract(entry, dest)
            for values in glob.glob(os.path.join(dest, 'res', 'values*', '*.xml')) + \
                    glob.glob(os.path.join(dest, 'res', '*', '*.xml')):
                with open(values, encoding='utf-8') as f:
                    text = f.read()
                fixed = fix_values(text)
                if fixed != text:
                    with open(values, 'w', encoding='utf-8') as f:
                        f.write(fixed)
            for folder in glob.glob(os.path.join(dest, 'res', '*')):
                # framework-res.apk is API 29: resources for newer APIs can't link
                api = re.search(r'-v(\d+)$', folder)
                if api and int(api.group(1)) > 29:
                    shutil.rmtree(folder)
            for layout in glob.glob(os.path.join(dest, 'res', 'layout*', '*.xml')):
                with open(layout, encoding='utf-8') as f:
                    text = f.read()
                with open(layout, 'w', encoding='utf-8') as f:
                    f.write(text.replace('"@id/', '"@+id/'))
            expand_macros(glob.glob(os.path.join(dest, 'res', '*', '*.xml')))
            open(stamp, 'w').close()
        manifest = os.path.join(dest, 'AndroidManifest.xml')
        package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
        libs.append((name, dest, package))
    return libs


def link(libs, manifest):
    gen = os.path.join(BUILD, 'gen-r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '--custom-package', APP_PACKAGE, '-I', FRAMEWORK,
           '-F', os.path.join(BUILD, 'app.ap_'), '-J', gen, '--output-text-symbols', gen,
           '-S', os.path.join(ROOT, 'src/main/res')]
    for _, dest, _ in libs:
        if os.path.isdir(os.path.join(dest, 'res')):
            cmd += ['-S', os.path.join(dest, 'res')]
    if os.path.isdir(os.path.join(ROOT, 'src/main/assets')):
        cmd += ['-A', os.path.join(ROOT, 'src/main/assets')]
    subprocess.run(cmd, check=True)
    symbols = {}
    for line in open(os.path.join(gen, 'R.txt')):
        kind, typ, name, value = line.rstrip('\n').split(' ', 3)
        symbols[(typ, name)] = (kind, value)
    sources = glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True)
    packages = {}
    for _, dest, package in libs:
        rtxt = os.path.join(dest, 'R.txt')
        if package == APP_PACKAGE or not os.path.exists(rtxt):
            continue
        packages.setdefault(package, set()).update(
            tuple(l.split(' ')[1:3]) for l in open(rtxt) if l.strip())
    # android:lStar was left out for aapt v1: androidx.core reads it at the index its R.txt names
    for (typ, name) in [k for k in set().union(*packages.values()) if k[1].endswith('_android_lStar')]:
        parent = ('styleable', name[:-len('_android_lStar')])
        if parent in symbols and (typ, name) not in symbols:
            kind, value = symbols[parent]
            ids = value.strip('{} ').split(', ') if value.strip('{} ') else []
            symbols[parent] = (kind, '{ %s }' % ', '.join(ids + ['0x01010647']))
            symbols[(typ, name)] = ('int', str(len(ids)))
    for package, names in packages.items():
        types = {}
        for typ, name in sorted(names):
            if (typ, name) in symbols:
                types.setdefault(typ, []).append((name,) + symbols[(typ, name)])
        body = ['package %s;' % package, 'public final class R {']
        for typ in sorted(types):
            body.append('  public static final class %s {' % typ)
            for name, kind, value in types[typ]:
                if kind == 'int[]':
                    body.append('    public static int[] %s = %s;' % (name, value))
                else:
                    body.append('    public static int %s = %s;' % (name, value))
            body.append('  }')
        body.append('}')
        path = os.path.join(gen, 'lib', package.replace('.', '/'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w') as f:
            f.write('\n'.join(body) + '\n')
        sources.append(path)
    subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-d', os.path.join(BUILD, 'classes')] + sources,
                   check=True)


def robolectric_config(manifest):
    out = os.path.join(BUILD, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_resource_apk=%s\n' % os.path.join(BUILD, 'app.ap_'))
        f.write('android_merged_assets=%s\n' % os.path.join(ROOT, 'src/main/assets'))
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


def native_standin():
    source = os.path.join(ROOT, 'stubs', 'jni', 'corelibs_standin.c')
    library = os.path.join(BUILD, 'classes', 'libcorelibs_standin.so')
    if os.path.exists(library) and os.path.getmtime(library) >= os.path.getmtime(source):
        return
    # JAVA_HOME, else the JDK that javac belongs to
    java_home = os.environ.get('JAVA_HOME') or \
        os.path.dirname(os.path.dirname(os.path.realpath(shutil.which('javac'))))
    include = os.path.join(java_home, 'include')
    os.makedirs(os.path.dirname(library), exist_ok=True)
    subprocess.run(['cc', '-shared', '-fPIC', '-I', include, '-I', os.path.join(include, 'linux'),
                    '-o', library, source], check=True)


if __name__ == '__main__':
    copy_sources()
    libraries = unpack_aars()
    manifest = merged_manifest()
    link(libraries, manifest)
    robolectric_config(manifest)
    native_standin()
