#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for here.

  android.py classes FILES AARS OUT
                                  unpack each AAR of FILES into AARS/<name>, and its classes.jar and
                                  libs/*.jar into OUT
  android.py resources APP_DIR    compile the app's and the AARs' resources with Debian's aapt (v1), write the
                                  AARs' R classes, check R.java against the compiled table, write Robolectric's
                                  test_config.properties
"""
import os, re, shutil, struct, subprocess, sys, zipfile


def classes(files, aars, out):
    os.makedirs(out, exist_ok=True)
    for aar in sorted(os.listdir(files)):
        name = aar[:-len(".aar")]
        shutil.rmtree(os.path.join(aars, name), ignore_errors=True)
        with zipfile.ZipFile(os.path.join(files, aar)) as z:
            z.extractall(os.path.join(aars, name))
        jars = [os.path.join(aars, name, "classes.jar")]
        libs = os.path.join(aars, name, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if not os.path.isfile(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith("/"):
                        continue
                    target = entry
                    # Two AARs ship META-INF/core-ktx_release.kotlin_module: both must stay for kotlinc.
                    if entry.endswith(".kotlin_module"):
                        target = entry[:-len(".kotlin_module")] + "-" + name + ".kotlin_module"
                    path = os.path.join(out, target)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with z.open(entry) as src, open(path, "wb") as dst:
                        shutil.copyfileobj(src, dst)


ANDROID = "http://schemas.android.com/apk/res/android"
PLAIN = {"color": "#FF808080", "dimen": "0dp", "integer": "0", "bool": "false", "string": "", "drawable": "#FF808080",
         "style": None, "attr": None}


# aapt v1 insists that attr is the package's first type (id 1), while R.java has attr at 0x7f03. aapt is given the
# two type ids swapped, and the compiled table, XML files and symbols are swapped back afterwards.
ATTR, FIRST = 0x03, 0x01


def swap_id(value):
    if value >> 24 == 0x7f and (value >> 16) & 0xff in (ATTR, FIRST):
        return value & 0xff00ffff | ((ATTR + FIRST - ((value >> 16) & 0xff)) << 16)
    return value


def swap_value(data, at):
    """A Res_value (size, res0, dataType, data) at [at]: references and attributes point at ids."""
    if data[at + 3] in (0x01, 0x02, 0x07, 0x08):
        struct.pack_into("<I", data, at + 4, swap_id(struct.unpack_from("<I", data, at + 4)[0]))


def swap_id_at(data, at):
    struct.pack_into("<I", data, at, swap_id(struct.unpack_from("<I", data, at)[0]))


def swap_table(data):
    header_size, size = struct.unpack_from("<HI", data, 2)
    at = header_size
    while at < size:
        kind, chunk_header, chunk_size = struct.unpack_from("<HHI", data, at)
        if kind == 0x0200 and struct.unpack_from("<I", data, at + 8)[0] == 0x7f:
            swap_package(data, at, chunk_header, chunk_size)
        at += chunk_size


def swap_package(data, start, header_size, size):
    type_strings = start + struct.unpack_from("<I", data, start + 268)[0]
    offsets = type_strings + struct.unpack_from("<H", data, type_strings + 2)[0]
    count = struct.unpack_from("<I", data, type_strings + 8)[0]
    if count >= ATTR:
        a, b = offsets + 4 * (FIRST - 1), offsets + 4 * (ATTR - 1)
        data[a:a + 4], data[b:b + 4] = data[b:b + 4], data[a:a + 4]
    at = start + header_size
    while at < start + size:
        kind, chunk_header, chunk_size = struct.unpack_from("<HHI", data, at)
        if kind in (0x0201, 0x0202) and data[at + 8] in (ATTR, FIRST):
            data[at + 8] = ATTR + FIRST - data[at + 8]
        if kind == 0x0201:
            entry_count, entries_start = struct.unpack_from("<II", data, at + 12)
            for i in range(entry_count):
                offset = struct.unpack_from("<I", data, at + chunk_header + 4 * i)[0]
                if offset == 0xffffffff:
                    continue
                entry = at + entries_start + offset
                entry_size, flags = struct.unpack_from("<HH", data, entry)
                if flags & 0x0001:  # a bag: parent, then (name, value) pairs
                    swap_id_at(data, entry + 8)
                    for j in range(struct.unpack_from("<I", data, entry + 12)[0]):
                        swap_id_at(data, entry + entry_size + 12 * j)
                        swap_value(data, entry + entry_size + 12 * j + 4)
                else:
                    swap_value(data, entry + entry_size)
        at += chunk_size


def swap_xml(data):
    header_size, size = struct.unpack_from("<HI", data, 2)
    at = header_size
    while at < size:
        kind, chunk_header, chunk_size = struct.unpack_from("<HHI", data, at)
        if kind == 0x0180:  # resource ids of the attribute names
            for i in range(at + chunk_header, at + chunk_size, 4):
                swap_id_at(data, i)
        elif kind == 0x0102:  # start tag: its attributes' typed values
            ext = at + chunk_header
            attr_start, attr_size, attr_count = struct.unpack_from("<HHH", data, ext + 8)
            for i in range(attr_count):
                swap_value(data, ext + attr_start + i * attr_size + 12)
        at += chunk_size


def swap_apk(path):
    with zipfile.ZipFile(path) as z:
        entries = [(info, z.read(info)) for info in z.infolist()]
    with zipfile.ZipFile(path + ".tmp", "w") as z:
        for info, content in entries:
            if info.filename == "resources.arsc" or (info.filename.endswith(".xml") and content[:2] == b"\x03\x00"):
                content = bytearray(content)
                (swap_table if info.filename == "resources.arsc" else swap_xml)(content)
                content = bytes(content)
            z.writestr(info, content)
    os.replace(path + ".tmp", path)


def framework_names(framework):
    """The public resources of the framework that aapt compiles against, as {type: {name}}."""
    out = subprocess.run(["aapt", "dump", "resources", framework], check=True, capture_output=True, text=True).stdout
    names = {}
    for m in re.finditer(r"spec resource 0x\w+ android:(\w+)/(\w+): flags=0x40000000", out):
        names.setdefault(m.group(1), set()).add(m.group(2))
    return names


def rewrite_library(src, dst, fw):
    """Copies one AAR's res/ to dst, rewritten for aapt v1 (it knows neither aapt2's syntax nor API 30+)."""
    shutil.rmtree(dst, ignore_errors=True)
    shutil.copytree(src, dst)
    macros, fractions = {}, set()
    for folder in os.listdir(dst):
        if folder.startswith("values"):
            for f in os.listdir(os.path.join(dst, folder)):
                text = open(os.path.join(dst, folder, f), encoding="utf-8").read()
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[m.group(1)] = m.group(2).strip()
                fractions.update(re.findall(r'<dimen name="([^"]+)">[\d.]+%</dimen>', text))

    def macro(m):
        value = macros[m.group(1)]
        return re.sub(r"@macro/([\w.]+)", macro, value)

    def unknown_attr(name):
        return name not in fw.get("attr", ())

    def framework_ref(m):
        kind, name = m.group(1), m.group(2)
        if name in fw.get(kind, ()) or PLAIN.get(kind) is None:
            return m.group(0)
        return PLAIN[kind]

    for folder in os.listdir(dst):
        for f in os.listdir(os.path.join(dst, folder)):
            path = os.path.join(dst, folder, f)
            if not f.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            text = re.sub(r"@macro/([\w.]+)", macro, text)
            text = re.sub(r"@android:(\w+)/(\w+)", framework_ref, text)
            text = re.sub(r"@dimen/([\w.]+)", lambda m: "@fraction/" + m.group(1) if m.group(1) in fractions
                          else m.group(0), text)
            if folder.startswith("values"):
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item type="fraction" name="\1">\2</item>', text)

                def styleable(m):
                    seen, body = set(), []
                    for a in re.finditer(r'<attr\b[^>]*?(/>|>.*?</attr>)', m.group(2), re.S):
                        name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
                        if name in seen:
                            continue
                        seen.add(name)
                        attr = a.group(0)
                        if name.startswith("android:"):
                            if unknown_attr(name[8:]):
                                attr = '<attr name="android_%s" format="float"/>' % name[8:]
                            else:
                                attr = re.sub(r'\s+format="[^"]*"', "", attr)
                        body.append(attr)
                    return m.group(1) + "\n".join(body) + "</declare-styleable>"

                text = re.sub(r'(<declare-styleable[^>]*[^/]>)(.*?)</declare-styleable>', styleable, text, flags=re.S)
                text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                              lambda m: "" if unknown_attr(m.group(1)) else m.group(0), text)
            else:
                text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: "" if unknown_attr(m.group(1)) else m.group(0), text)
                text = text.replace('"@id/', '"@+id/')
            open(path, "w", encoding="utf-8").write(text)


def read_symbols(path, swap=False):
    """R.txt lines: 'int type name 0x..' and 'int[] styleable name { .. }', as {(type, name): (java type, value)}."""
    symbols = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            value = parts[3].strip()
            if swap:
                value = re.sub(r"0x[0-9a-f]{8}", lambda m: "0x%08x" % swap_id(int(m.group(0), 16)), value)
            symbols[(parts[1], parts[2])] = (parts[0], value)
    return symbols


def r_class(package, names, table):
    """The R class of one library: the names of its R.txt, the values of the app's table."""
    lines = ["package %s;" % package, "", "public final class R {"]
    kinds = sorted({kind for kind, _ in names})
    for kind in kinds:
        lines.append("  public static final class %s {" % kind)
        for k, name in sorted(n for n in names if n[0] == kind):
            if (k, name) in table:
                java, value = table[(k, name)]
                lines.append("    public static %s %s = %s;" % (java, name, value))
        lines.append("  }")
    lines.append("}")
    return "\n".join(lines) + "\n"


def resources(root, aars, target, framework):
    fw = framework_names(framework)
    work = os.path.join(target, "res")
    shutil.rmtree(work, ignore_errors=True)
    # aapt v1 has no navigation type: the graph is compiled as a transition, pinned to R.navigation's id.
    app = os.path.join(work, "app")
    shutil.copytree(os.path.join(root, "src/main/res"), app)
    if os.path.isdir(os.path.join(app, "navigation")):
        os.rename(os.path.join(app, "navigation"), os.path.join(app, "transition"))
    for folder, _, files in os.walk(app):
        for f in files:
            if f.endswith(".xml"):
                path = os.path.join(folder, f)
                text = open(path, encoding="utf-8").read()
                text = text.replace("@navigation/", "@transition/").replace('type="navigation"', 'type="transition"')
                text = re.sub(r'(<public [^>]*id=")(0x[0-9a-fA-F]{8})"',
                              lambda m: m.group(1) + "0x%08x\"" % swap_id(int(m.group(2), 16)), text)
                open(path, "w", encoding="utf-8").write(text)
    dirs, libraries = ["-S", app], []
    for name in sorted(os.listdir(aars)):
        aar = os.path.join(aars, name)
        r_txt = os.path.join(aar, "R.txt")
        if os.path.isdir(os.path.join(aar, "res")):
            rewrite_library(os.path.join(aar, "res"), os.path.join(work, name), fw)
            dirs += ["-S", os.path.join(work, name)]
        if os.path.isfile(r_txt) and os.path.getsize(r_txt):
            package = re.search(r'package="([^"]+)"', open(os.path.join(aar, "AndroidManifest.xml")).read()).group(1)
            libraries.append((package, r_txt))
    pin_library_resources(os.path.join(root, "src/main/java/com/alrovik/R.java"), dirs[3::2], app)
    gen = os.path.join(target, "aapt-gen")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    symbols = os.path.join(target, "symbols")
    os.makedirs(symbols, exist_ok=True)
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                    "-M", os.path.join(root, "src/main/AndroidManifest.xml")] + dirs +
                   ["-I", framework, "-J", gen, "--output-text-symbols", symbols,
                    "-F", os.path.join(target, "resources.ap_")], check=True)
    swap_apk(os.path.join(target, "resources.ap_"))
    table = read_symbols(os.path.join(symbols, "R.txt"), swap=True)
    out = os.path.join(target, "generated-sources/r")
    shutil.rmtree(out, ignore_errors=True)
    merged = {}
    for package, r_txt in libraries:
        merged.setdefault(package, set()).update(read_symbols(r_txt).keys())
    for package, names in merged.items():
        path = os.path.join(out, package.replace(".", "/"), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, "w").write(r_class(package, names, table))
    check_r(os.path.join(root, "src/main/java/com/alrovik/R.java"), table, app)
    os.makedirs(os.path.join(target, "tmp"), exist_ok=True)  # surefire's java.io.tmpdir
    config = os.path.join(target, "test-classes/com/android/tools")
    os.makedirs(config, exist_ok=True)
    open(os.path.join(config, "test_config.properties"), "w").write(
        "android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.alrovik\n"
        % (os.path.join(root, "src/main/AndroidManifest.xml"), os.path.join(root, "src/main/assets"),
           os.path.join(target, "resources.ap_")))


def pin_library_resources(r_java, library_dirs, app_res):
    """Library resources that R.java names (the app uses them) keep R.java's ids too."""
    kept, names = read_r_java(r_java), {}
    for res in library_dirs:
        for folder in os.listdir(res):
            for f in os.listdir(os.path.join(res, folder)):
                if folder.startswith("values"):
                    text = open(os.path.join(res, folder, f), encoding="utf-8").read()
                    for kind, name in re.findall(r'<(style|color|dimen|string|bool|integer|attr)\s+name="([^":]+)"', text):
                        names[(kind, name.replace(".", "_"))] = name
                else:
                    names[(folder.split("-")[0], f.split(".")[0])] = f.split(".")[0]
    pinned = {(kind, name.replace(".", "_")) for kind, name in re.findall(r'<public type="(\w+)" name="([\w.]+)"',
                                                                         public_entries(app_res))}
    # ids are pinned whoever defines them: aapt only pins ids that values declare.
    defined = set()
    for folder in os.listdir(app_res):
        if folder.startswith("values"):
            for f in os.listdir(os.path.join(app_res, folder)):
                defined.update(re.findall(r'type="id" name="(\w+)"', open(os.path.join(app_res, folder, f)).read()))
    lines = ['<item type="id" name="%s"/>' % name for (kind, name) in sorted(kept)
             if kind == "id" and ("id", name) not in pinned and name not in defined]
    lines += ['<public type="%s" name="%s" id="0x%08x"/>' % (kind, names.get((kind, name), name), swap_id(value))
              for (kind, name), value in sorted(kept.items())
              if ((kind, name) in names or kind == "id") and (kind, name) not in pinned]
    os.makedirs(os.path.join(app_res, "values"), exist_ok=True)
    open(os.path.join(app_res, "values/public_generated.xml"), "w").write(
        "<resources>\n%s\n</resources>\n" % "\n".join(lines))


def public_entries(app_res):
    """The app's own <public> pins, from every values file (each screen may keep its own)."""
    values = os.path.join(app_res, "values")
    return "".join(open(os.path.join(values, f), encoding="utf-8").read() for f in sorted(os.listdir(values))
                   if f != "public_generated.xml") if os.path.isdir(values) else ""


def read_r_java(r_java):
    kept, kind = {}, None
    for line in open(r_java):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
        if m and kind != "styleable":
            kept[(kind, m.group(1))] = int(m.group(2))
    return kept


def check_r(r_java, table, app_res):
    """Fails the build when the hand-kept R.java and the compiled table disagree."""
    kept = read_r_java(r_java)
    errors = []
    for (kind, name), value in kept.items():
        entry = table.get(("transition" if kind == "navigation" else kind, name))
        if entry and int(entry[1], 16) != value:
            errors.append("%s/%s is %s in the table, %d in R.java" % (kind, name, entry[1], value))
    public = public_entries(app_res)
    for kind, name in re.findall(r'<public type="(\w+)" name="(\w+)"', public):
        kind = "navigation" if kind == "transition" else kind
        if (kind, name) not in kept:
            errors.append("%s/%s is shipped but not in R.java" % (kind, name))
    for folder in os.listdir(app_res):
        kind = folder.split("-")[0]
        kind = "navigation" if kind == "transition" else kind
        if kind in ("values", "values-v21"):
            continue
        for f in os.listdir(os.path.join(app_res, folder)):
            name = f.split(".")[0]
            if (kind, name) not in kept:
                errors.append("%s/%s is shipped but not in R.java" % (kind, name))
            elif not re.search(r'type="%s" name="%s"' % ("transition" if kind == "navigation" else kind, name), public):
                errors.append("%s/%s is not pinned in public.xml" % (kind, name))
    if errors:
        sys.exit("R.java and the resources disagree:\n  " + "\n  ".join(sorted(set(errors))))


if __name__ == "__main__":
    step = sys.argv[1]
    if step == "classes":
        classes(*sys.argv[2:5])
    elif step == "resources":
        resources(*sys.argv[2:])
