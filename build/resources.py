#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the AARs' classes on the class paths and makes R.

usage: resources.py TARGET_DIR FRAMEWORK_RES_APK

- target/aars-main.txt and target/aars-test.txt (dependency:build-classpath) list the AARs; each is
  unzipped, its classes.jar and libs/*.jar go into target/classes (test-only AARs: target/test-classes).
- The AARs' res folders are copied and rewritten where Debian's aapt (v1, API 29 framework) cannot
  read them; the project's own res is never changed.
- aapt generates R for the app package and for every library package that has an R.txt, and the
  resource apk that Robolectric reads through com/android/tools/test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile

target, framework = sys.argv[1], sys.argv[2]
base = os.path.dirname(target)
manifest = os.path.join(base, "src/main/AndroidManifest.xml")


def aars(name):
    path = os.path.join(target, name)
    text = open(path).read().strip() if os.path.exists(path) else ""
    return [p for p in text.split(os.pathsep) if p.endswith(".aar")]


def unjar(data, into):
    with zipfile.ZipFile(data) as jar:
        for entry in jar.namelist():
            if not entry.endswith("/") and not entry.startswith("META-INF/"):
                jar.extract(entry, into)


def android_attr(tag):
    tag = tag.group(0)
    return re.sub(r"\s+format=\"[^\"]*\"", "", tag) if 'name="android:' in tag else tag


def fix_values(text):
    text = re.sub(r"<macro\b[^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<attr\s+name=\"android:lStar\"\s*/>", "", text)
    text = re.sub(r"<attr\b[^>]*>", android_attr, text)
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\">([0-9.]+)%</dimen>",
                  r'<item name="\1" type="dimen" format="float">0.\2</item>', text)
    return text


def macros(src):
    found = {}
    for folder in os.listdir(src):
        for name in os.listdir(os.path.join(src, folder)):
            if folder.startswith("values") and name.endswith(".xml"):
                text = open(os.path.join(src, folder, name), encoding="utf-8").read()
                found.update(re.findall(r"<macro\s+name=\"([^\"]+)\">([^<]*)</macro>", text))
    return found


def copy_res(src, dest):
    known = macros(src)
    for folder in os.listdir(src):
        version = re.search(r"-v(\d+)", folder)
        if version and int(version.group(1)) >= 30:
            continue
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            out = os.path.join(dest, folder, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if name.endswith(".xml"):
                text = open(path, encoding="utf-8").read()
                text = re.sub(r"@macro/([A-Za-z0-9_]+)", lambda m: known[m.group(1)], text)
                if folder.startswith("values"):
                    text = fix_values(text)
                else:
                    text = text.replace("android:lStar", "app:lStar").replace('"@id/', '"@+id/')
                open(out, "w", encoding="utf-8").write(text)
            else:
                shutil.copyfile(path, out)


main, test = aars("aars-main.txt"), aars("aars-test.txt")
work = os.path.join(target, "aars")
shutil.rmtree(work, ignore_errors=True)
packages, res_dirs = [], []
for aar in main + [a for a in test if a not in main]:
    name = os.path.basename(aar)[:-4]
    into = os.path.join(work, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(into)
    classes = os.path.join(target, "classes" if aar in main else "test-classes")
    jars = [os.path.join(into, "classes.jar")]
    libs = os.path.join(into, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            unjar(jar, classes)
    if aar not in main:
        continue
    if os.path.isdir(os.path.join(into, "res")):
        res = os.path.join(work, "res-" + name)
        copy_res(os.path.join(into, "res"), res)
        res_dirs.append(res)
    rtxt = os.path.join(into, "R.txt")
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        found = re.search(r"package=\"([^\"]+)\"", open(os.path.join(into, "AndroidManifest.xml")).read())
        if found and found.group(1) not in packages:
            packages.append(found.group(1))

gen = os.path.join(target, "generated-sources/r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
apk = os.path.join(target, "resources.ap_")
packages.append("com.dalrotia.amadeuscheckout")
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-S", os.path.join(base, "src/main/res")]
for res in res_dirs:
    command += ["-S", res]
command += ["-I", framework, "-J", gen, "-F", apk, "--extra-packages", ":".join(packages)]
subprocess.run(command, check=True)

# androidx.core reads the styleable index of android:lStar (API 31), which aapt v1 cannot link.
for root, _, files in os.walk(gen):
    for f in files:
        path = os.path.join(root, f)
        text = open(path, encoding="utf-8").read()
        if "ColorStateListItem_lStar" in text and "ColorStateListItem_android_lStar" not in text:
            text = re.sub(r"(public static final int ColorStateListItem_lStar = (\d+);)",
                          r"\1\n        public static final int ColorStateListItem_android_lStar = \2;", text, count=1)
            open(path, "w", encoding="utf-8").write(text)

config = os.path.join(target, "test-classes/com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
              % (manifest, apk, "com.prinodex.venu"))
