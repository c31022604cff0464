#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the .aar libraries, runs aapt.

Maven puts no .aar on a classpath, so the classes of each library go into
target/classes (test-only libraries into target/test-classes).  The resources of
the app and of every library are compiled by Debian's aapt (API 29) into R.java
and a resources apk, which Robolectric reads through test_config.properties.
aapt 10 rejects parts of newer library resources; those are rewritten on the
unpacked copies only.

It also mirrors the sources into target/main-src, leaving out the files that the
pom's exclude list names (paths below src/main/java).

usage: prepare_android.py <target dir> <package> <manifest> <res dir> <framework-res.apk> <src dir> <excludes>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

target, package, manifest, app_res, framework, src, excludes = sys.argv[1:8]
target = os.path.abspath(target)
aars_dir = os.path.join(target, "aars")
classes = os.path.join(target, "classes")
test_classes = os.path.join(target, "test-classes")
r_dir = os.path.join(target, "generated-sources", "r")
apk = os.path.join(target, "resources.apk")

LOCALE_DIR = re.compile(r"^values-([a-z]{2,3}(-r[A-Z]{2})?|b\+.*|en-rXC)$")
NEW_API_DIR = re.compile(r"-v(3\d)$")


def read_list(name):
    path = os.path.join(target, name)
    if not os.path.exists(path):
        return []
    with open(path) as f:
        text = f.read().strip()
    return [p for p in text.split(os.pathsep) if p.endswith(".aar")]


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", framework], capture_output=True, text=True, check=True).stdout
    return set(re.findall(r"spec resource 0x0101\w+ android:attr/(\w+):", out))


def unpack_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            if entry.endswith(".class") or (entry.startswith("META-INF/services/")):
                z.extract(entry, dest)


def unpack(aar, dest_classes):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(aars_dir, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            unpack_jar(jar, dest_classes)
    return out


def fix_values(text, known):
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<attr\s[^>]*name=\"android:\w+\"[^>]*>",
                  lambda m: re.sub(r"\s+format=\"[^\"]*\"", "", m.group(0)), text)
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\">(-?[\d.]+%p?)</dimen>",
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    # inside declare-styleable, an attribute the framework lacks becomes a local one
    text = re.sub(r"<attr\s+name=\"android:(\w+)\"\s*/>",
                  lambda m: m.group(0) if m.group(1) in known
                  else '<attr name="android_%s" format="float|reference|color|dimension|string|integer|boolean"/>'
                  % m.group(1), text)
    text = re.sub(r"\s*<item\s+name=\"android:(\w+)\"[^>]*>[^<]*</item>",
                  lambda m: m.group(0) if m.group(1) in known else "", text)
    return text


def fix_xml(text, known):
    return re.sub(r"\s+android:(\w+)=\"[^\"]*\"",
                  lambda m: m.group(0) if m.group(1) in known else "", text)


def inline_macros(res):
    macros = {}
    for root, _, files in os.walk(res):
        for f in files:
            if f.endswith(".xml") and os.path.basename(root).startswith("values"):
                text = open(os.path.join(root, f), encoding="utf-8").read()
                for m in re.finditer(r"<macro\s+name=\"([^\"]+)\">([^<]*)</macro>", text):
                    macros[m.group(1)] = m.group(2).strip()
    return macros


def fix_res(res, known, ids):
    macros = inline_macros(res)
    for entry in sorted(os.listdir(res)):
        path = os.path.join(res, entry)
        if LOCALE_DIR.match(entry) or NEW_API_DIR.search(entry):
            shutil.rmtree(path)
            continue
        for f in os.listdir(path):
            fp = os.path.join(path, f)
            if not f.endswith(".xml"):
                continue
            text = open(fp, encoding="utf-8").read()
            new = re.sub(r"\s*<macro\s+name=\"[^\"]+\">[^<]*</macro>", "", text)
            for name, value in macros.items():
                new = new.replace("@macro/" + name, value)
            new = fix_values(new, known) if entry.startswith("values") else fix_xml(new, known)
            ids.update(re.findall(r"@\+?id/(\w+)", new))
            if new != text:
                with open(fp, "w", encoding="utf-8") as out:
                    out.write(new)


def manifest_package(folder):
    path = os.path.join(folder, "AndroidManifest.xml")
    if not os.path.exists(path):
        return None
    m = re.search(r"package=\"([^\"]+)\"", open(path, encoding="utf-8").read())
    return m.group(1) if m else None


def mirror_sources():
    out = os.path.join(target, "main-src")
    shutil.rmtree(out, ignore_errors=True)
    left_out = set(excludes.split())
    shutil.copytree(src, out, ignore=lambda d, names: [
        n for n in names if os.path.relpath(os.path.join(d, n), src) in left_out])


def main():
    mirror_sources()
    os.makedirs(aars_dir, exist_ok=True)
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    known = framework_attrs()
    res_dirs, packages, ids = [], [], set()
    for aar in read_list("aar-compile.txt"):
        out = unpack(aar, classes)
        res = os.path.join(out, "res")
        pkg = manifest_package(out)
        if pkg and pkg != package and pkg not in packages:
            packages.append(pkg)
        if os.path.isdir(res) and os.listdir(res):
            marker = os.path.join(out, ".fixed")
            if not os.path.exists(marker):
                fix_res(res, known, set())
                open(marker, "w").close()
            res_dirs.append(res)
    test_only = set(read_list("aar-test.txt")) - set(read_list("aar-compile.txt"))
    for aar in sorted(test_only):
        unpack(aar, test_classes)

    for folder in [app_res] + res_dirs:
        for root, _, files in os.walk(folder):
            for f in files:
                if f.endswith(".xml"):
                    ids.update(re.findall(r"@\+?id/(\w+)", open(os.path.join(root, f), encoding="utf-8").read()))
    ids_res = os.path.join(target, "ids-res", "values")
    os.makedirs(ids_res, exist_ok=True)
    with open(os.path.join(ids_res, "ids.xml"), "w") as f:
        f.write("<resources>\n%s</resources>\n" % "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))

    os.makedirs(r_dir, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", framework,
           "-S", app_res]
    for res in res_dirs + [os.path.dirname(ids_res)]:
        cmd += ["-S", res]
    cmd += ["-J", r_dir, "--extra-packages", ":".join(packages), "-F", apk]
    subprocess.run(cmd, check=True)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.abspath(manifest))
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=%s\n" % package)


main()
