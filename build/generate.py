#!/usr/bin/env python3
# Run by Maven in generate-sources (pom.xml): lays the included sources, unpacks the AARs
# that copy-dependencies put in target/aars, fixes their resources for Debian's aapt and
# runs aapt, which writes the R classes and target/resources.ap_.
import os, re, sys, glob, shutil, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
# R packages of the app's own code besides the manifest's, and of outside code it imports R from
# (the Paytm SDK stand-in, us.zoom.core) (GUIDE: one id table for all).
APP_R = ['us.zoom.videomeetings', 'community', 'app', 'us.zoom.core', 'com.paytm.pgsdk']


def included_sources(left_out):
    """target/included-src mirrors src/main/java with links, less the files left out."""
    src = os.path.join(ROOT, 'src/main/java')
    dst = os.path.join(T, 'included-src')
    shutil.rmtree(dst, ignore_errors=True)
    for d, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), src)
            if rel in left_out:
                continue
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.join(d, f), os.path.join(dst, rel))


def unpack_classes(jar, into):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            # Kotlin finds a library's top-level functions through its META-INF/*.kotlin_module.
            if (n.endswith('.class') and not n.startswith('META-INF/')) or n.endswith('.kotlin_module'):
                z.extract(n, into)


def unpack_test_aars():
    """Test-only AARs (Robolectric's androidx.test) give their classes to target/test-classes."""
    main = set(os.listdir(os.path.join(T, 'aars')))
    for aar in glob.glob(os.path.join(T, 'test-aars', '*.aar')):
        if os.path.basename(aar) not in main:
            with zipfile.ZipFile(aar) as z:
                unpack_classes(z.open('classes.jar'), os.path.join(T, 'test-classes'))


def fix_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
    text = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>', r'<attr name="\1"/>', text)
    return text


def unpack_aars():
    """Each AAR's classes go to target/classes, its fixed res to target/aar/NAME/res."""
    packages, res_dirs = [], []
    classes = os.path.join(T, 'classes')
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(T, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, 'aar', name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
                if os.path.exists(jar):
                    unpack_classes(jar, classes)
            for f in glob.glob(os.path.join(out, 'res', 'values*', '*.xml')):
                text = open(f, encoding='utf-8').read()
                fixed = fix_values(text)
                if fixed != text:
                    open(f, 'w', encoding='utf-8').write(fixed)
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
    return packages, res_dirs


def ids_used(res_dirs):
    """Every @id/x that layouts and menus use, declared once for aapt."""
    names = set()
    for res in res_dirs:
        for f in glob.glob(os.path.join(res, '*', '*.xml')):
            names.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', open(f, encoding='utf-8').read()))
    d = os.path.join(T, 'ids-res', 'values')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'ids.xml'), 'w') as f:
        f.write('<resources>\n')
        for n in sorted(names):
            f.write(f'  <item type="id" name="{n}"/>\n')
        f.write('</resources>\n')
    return os.path.dirname(d)


def main():
    included_sources(set(sys.argv[1].split()) if len(sys.argv) > 1 else set())
    packages, res_dirs = unpack_aars()
    unpack_test_aars()
    app_res = os.path.join(ROOT, 'src/main/res')
    ids = ids_used([app_res] + res_dirs)
    r_out = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(r_out, ignore_errors=True)
    os.makedirs(r_out)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'), '-S', app_res, '-S', ids]
    for r in res_dirs:
        cmd += ['-S', r]
    cmd += ['--extra-packages', ':'.join(sorted(set(packages + APP_R))),
            '-I', '/usr/share/android-framework-res/framework-res.apk',
            '-J', r_out, '-F', os.path.join(T, 'resources.ap_')]
    subprocess.run(cmd, check=True)


main()
