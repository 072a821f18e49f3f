#!/usr/bin/env python3
"""Writes res/values/public.xml and res/values/ids.xml so that aapt gives every resource that
exists under src/main/res the id that the project's R.java gives it.
Run from the project root after adding a resource: python3 tools/make_public.py"""
import glob
import os
import re

RES = "src/main/res"
R_JAVA = "src/main/java/com/veldetro/andriod/daily/R.java"

ids = {}
kind = None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2))

existing = set()
for path in glob.glob(RES + "/*/*"):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    name = os.path.basename(path).split(".")[0]
    if folder == "values":
        text = open(path, encoding="utf-8").read()
        for tag, res_name in re.findall(r'<(string|color|dimen|style|array|string-array|item) name="([\w.]+)"', text):
            existing.add(({"string-array": "array", "item": "id"}.get(tag, tag), res_name.replace(".", "_")))
    else:
        existing.add((folder, name))
layout_ids = set()
for path in glob.glob(RES + "/layout*/*.xml"):
    layout_ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding="utf-8").read()))
existing.update(("id", name) for name in layout_ids)

missing = sorted(key for key in existing if key not in ids and key[1] not in ("public", "ids"))
if missing:
    raise SystemExit("not in R.java: %s" % missing)

with open(RES + "/values/ids.xml", "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(layout_ids):
        f.write('    <item name="%s" type="id" />\n' % name)
    f.write("</resources>\n")

with open(RES + "/values/public.xml", "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/make_public.py: pins R.java\'s ids -->\n<resources>\n')
    for kind, name in sorted(existing, key=lambda key: ids[key]):
        f.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (kind, name, ids[(kind, name)]))
    f.write("</resources>\n")
