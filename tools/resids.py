#!/usr/bin/env python3
"""Keeps the committed R.java's resource ids in the resources that aapt builds.

pin <R.java> <res> <out-res>   copies <res> to <out-res> and adds values/public.xml, which pins
                               every resource that <res> defines and R.java names to R.java's id
check <R.java> <aapt R.java>   fails where the two name one resource with different values
"""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

FILE_TYPES = {"anim", "animator", "color", "drawable", "layout", "menu", "mipmap", "raw", "xml"}
VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "bool": "bool",
               "integer": "integer", "string-array": "array", "integer-array": "array", "array": "array",
               "plurals": "plurals", "attr": "attr", "drawable": "drawable"}


def read_r(path):
    """{type: {name: value}}; values are ints, or tuples for styleable arrays."""
    res, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        if m and "final class R " not in line:
            kind = m.group(1)
            continue
        m = re.search(r"int(\[\])? (\w+)=\{?([^;}]*)\}?;", line)
        if m and kind:
            if m.group(1):
                value = tuple(int(v, 0) for v in m.group(3).split(",") if v.strip())
            else:
                value = int(m.group(3), 0)
            res.setdefault(kind, {})[m.group(2)] = value
    return res


def defined(res_dir):
    """{(type, R name): name as written in res/}, and the ids that res/ files create with @+id/."""
    found, ids = {}, set()
    for folder in sorted(os.listdir(res_dir)):
        kind = folder.split("-")[0]
        path = os.path.join(res_dir, folder)
        for file in sorted(os.listdir(path)):
            full = os.path.join(path, file)
            if kind == "values":
                for el in ET.parse(full).getroot():
                    name = el.get("name")
                    if el.tag == "declare-styleable":
                        for attr in el.findall("attr"):
                            if attr.get("format") or len(attr):
                                found[("attr", attr.get("name"))] = attr.get("name")
                    elif el.tag == "item" and el.get("type"):
                        found[(el.get("type"), name.replace(".", "_"))] = name
                    elif el.tag in VALUE_TYPES and name:
                        found[(VALUE_TYPES[el.tag], name.replace(".", "_"))] = name
            elif kind in FILE_TYPES:
                found[(kind, file.split(".")[0])] = file.split(".")[0]
                if file.endswith(".xml"):
                    ids.update(re.findall(r"@\+id/(\w+)", open(full, encoding="utf-8").read()))
    return found, ids


def pin(r_java, res_dir, out_dir):
    ids_in_r = read_r(r_java)
    if os.path.exists(out_dir):
        shutil.rmtree(out_dir)
    shutil.copytree(res_dir, out_dir)
    found, ids = defined(res_dir)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for name in sorted(ids):
        if name in ids_in_r.get("id", {}) and ("id", name) not in found:
            lines.append('    <item type="id" name="%s"/>' % name)
            found[("id", name)] = name
    for (kind, rname), name in sorted(found.items()):
        value = ids_in_r.get(kind, {}).get(rname)
        if isinstance(value, int):
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
    lines.append("</resources>")
    os.makedirs(os.path.join(out_dir, "values"), exist_ok=True)
    with open(os.path.join(out_dir, "values", "public.xml"), "w", encoding="utf-8") as out:
        out.write("\n".join(lines) + "\n")


def check(r_java, aapt_r):
    given, built = read_r(r_java), read_r(aapt_r)
    wrong = ["R.%s.%s: R.java %s, aapt %s" % (kind, name, value, built[kind][name])
             for kind, names in given.items() for name, value in names.items()
             if name in built.get(kind, {}) and built[kind][name] != value]
    for line in wrong:
        print(line, file=sys.stderr)
    return 1 if wrong else 0


if __name__ == "__main__":
    if sys.argv[1] == "pin":
        pin(*sys.argv[2:5])
    else:
        sys.exit(check(*sys.argv[2:4]))
