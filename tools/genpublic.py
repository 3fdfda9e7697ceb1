#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) from what res/ defines, pinning each resource to its
number in the committed R classes, so aapt keeps the numbers that the code was compiled with.
Run from the project root after adding or removing a resource."""
import glob, os, re, sys
import xml.etree.ElementTree as ET

RES = "src/main/res"
ids = {}
for path in glob.glob("src/main/java/**/R.java", recursive=True):
    kind = None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-fA-F]+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = m.group(2)

defined = set()
layout_ids = set()
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "integer": "integer", "bool": "bool",
              "string-array": "array", "integer-array": "array", "array": "array", "style": "style",
              "plurals": "plurals", "drawable": "drawable"}
for path in sorted(glob.glob(RES + "/*/*")):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    name = os.path.basename(path)
    if folder == "values":
        if name in ("public.xml", "ids.xml") or "-" in os.path.basename(os.path.dirname(path)):
            continue
        for el in ET.parse(path).getroot():
            if el.tag in VALUE_TAGS:
                defined.add((VALUE_TAGS[el.tag], el.get("name")))
            elif el.tag == "item" and el.get("type"):
                defined.add((el.get("type"), el.get("name")))
            elif el.tag == "attr":
                defined.add(("attr", el.get("name")))
            elif el.tag == "declare-styleable":
                for attr in el.findall("attr"):
                    if not attr.get("name").startswith("android:"):
                        defined.add(("attr", attr.get("name")))
    else:
        defined.add((folder, name.split(".")[0]))
        if name.endswith(".xml"):
            layout_ids.update(re.findall(r'"@\+id/(\w+)"', open(path, encoding="utf-8").read()))

id_items = sorted(n for n in layout_ids if ("id", n) not in defined)
with open(RES + "/values/ids.xml", "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in id_items:
        out.write('    <item type="id" name="%s"/>\n' % n)
    out.write("</resources>\n")
defined.update(("id", n) for n in id_items)

unknown = sorted(d for d in defined if (d[0], d[1].replace(".", "_")) not in ids)
with open(RES + "/values/public.xml", "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n'
              "<!-- Pins each resource the project defines to its number in the committed R classes"
              " (written by tools/genpublic.py). -->\n<resources>\n")
    for kind, name in sorted(defined, key=lambda d: ids.get((d[0], d[1].replace(".", "_")), "")):
        number = ids.get((kind, name.replace(".", "_")))
        if number:
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, number))
    out.write("</resources>\n")
if unknown:
    print("not in R (left unpinned):", ", ".join("%s/%s" % d for d in unknown), file=sys.stderr)
